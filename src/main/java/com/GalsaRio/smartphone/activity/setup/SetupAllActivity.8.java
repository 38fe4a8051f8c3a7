package com.GalsaRio.smartphone.activity.setup;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.Jalvotro.smartphone.pojo.CarCamcorderGeneralSetting;
import com.Jalvotro.smartphone.pojo.Site;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.CecString;
import com.Jalvotro.smartphone.util.ItemUtil;
import com.Jalvotro.smartphone.util.JSONSharedPreferences;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Camera setup screen: saves general and car-camcorder settings, reads and saves the cloud-mode
 * site and access point settings, and rebuilds the cloud AP list after the AP picker returns.
 */
public class SetupAllActivity extends SmartphoneActivity {
    
    /**
     * Set to the access point whose CloudActive is "1" after the AP picker returns, and null when
     * no access point is active or the list is empty.
     */
    private AP2                                  cloudAPtemp;
    private APModeInfo2 apModeInfo;
    private JSONArray jsonArray;
    
    private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSetCameraSetupTask;
    private BaseResponse                         mBaseResponse;
    private String                               wifi_id;
    private String                               password;
    private boolean                              isBack2CameraScan;
    private boolean                              bIDModified;
    private boolean                              bTimeEverModified;
    private boolean                              bSaving;
    
    private boolean                              bSaving_Cloud;
    private CarCamcorderGeneralSetting           carcamcorderSetting;
    private Camera                               mCamera;
    private Constants.RemoteControlAction        mAction;
    private BaseResponse                         mBaseResponse0;
    private boolean                              bAnyModified;
    private boolean                              bGoCloud;
    
    private TextView                             cloudAP_ssid_text;
    private EditText                             email_et_ustream;
    private EditText                             et_email;
    private List<HashMap<String, String>>        fillMapsSites;
    private String[]                             fromSite;
    private ImageView                            imagelock;
    private List<Camera>                         mCameraList;
    private CameraService                        mCameraService;
    private int                                  mDay;
    private int                                  mHour;
    private int                                  mMinute;
    private int                                  mMonth;
    private SmartphoneApplication                mSmartphoneApplication;
    private int                                  mYear;
    private ToggleButton                         new_account_ustream_btn;
    private EditText                             password_et_sensr;
    private EditText                             password_et_ustream;
    private String                               saved_ap_ssid;
    private String                               saved_sensr_active_status;
    private String                               saved_sensr_new_status;
    private String                               saved_sensr_password;
    private String                               saved_sensr_username;
    private String                               saved_ustream_active_status;
    private String                               saved_ustream_email;
    private String                               saved_ustream_new_status;
    private String                               saved_ustream_password;
    private String                               saved_ustream_username;
    private RadioButton                          sensr_rbtn;
    private EditText                             username_et_sensr;
    private EditText                             username_et_ustream;
    private LinearLayout                         ustreamConfirmPassword;
    private LinearLayout                         ustreamEmailLL;
    private ToggleButton                         ustream_rbtn;
    private int                                  CLOUDAP_SETTING;
    
    /**
     * Sends the general settings as one XML fragment. On an OK result it refreshes time, Wi-Fi ID
     * and cloud settings from the camera. If the ID changed, it then starts a rescan.
     */
    private void callSetCameraSetupApi() {
        mSetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {
            @Override
            protected BaseResponse doInBackground(Void params)
                    throws ConnectionException, ResponseException, InvalidNetworkException {
                // Set on the worker thread. It is cleared in doOnSuccess after either result and
                // in handleException, so it stays true for the whole request.
                bSaving = true;
                
                StringBuilder sb = new StringBuilder();
                
                // the time is only sent when the user changed it
                if (bTimeEverModified && mYear != 0) {
                    sb.append("<Time>");
                    sb.append(CecString.makeXmlElement("Year", mYear));
                    // mMonth is held zero-based and the camera gets it one-based, so mMonth 11 is
                    // sent as 12.
                    sb.append(CecString.makeXmlElement("Month", mMonth + 1));
                    sb.append(CecString.makeXmlElement("Day", mDay));
                    sb.append(CecString.makeXmlElement("Hour", mHour));
                    sb.append(CecString.makeXmlElement("Minute", mMinute));
                    sb.append("</Time>");
                }
                
                // Every element after the time block is sent on every save, whether or not it
                // changed.
                sb.append(CecString.makeXmlElement("Sound", cameraSetting.getCameraGeneralSetting().getSound()));
                
                sb.append(CecString.makeXmlElement("TVSystem", cameraSetting.getCameraGeneralSetting().getTVSystem()));
                sb.append(CecString.makeXmlElement("RESOLUTION",
                        carcamcorderSetting.getCarCamGeneralSetting().getResolution()));
                sb.append(CecString.makeXmlElement("VOICE_RECORDING",
                        carcamcorderSetting.getCarCamGeneralSetting().getVoiceRecording()));
                sb.append(CecString.makeXmlElement("MOTION_DETECTOR",
                        carcamcorderSetting.getCarCamGeneralSetting().getMotionDetector()));
                sb.append(CecString.makeXmlElement("G_SENSOR",
                        carcamcorderSetting.getCarCamGeneralSetting().getGsensor()));
                sb.append(CecString.makeXmlElement("DELAY_SHUTDOWN",
                        carcamcorderSetting.getCarCamGeneralSetting().getDelayedShutdown()));
                String strXML = sb.toString();
                Log.i("ModaLog", "debuglog: SetupAllActivity callSetCameraSetupApi=" + strXML);
                mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);
                return mBaseResponse;
            }
            
            @Override
            protected void doOnSuccess(BaseResponse result) {
                // Any status other than "OK" only shows ID_SaveNG and leaves bAnyModified set.
                if (result.getResultStatus().equals("OK")) {
                    bAnyModified = false;
                    getCamera_Time_WifiId_CloudModeSetting(mCamera.getIp(),mCamera.getPort());
                    
                    // Both branches store the new name and the password under wifi_id. Only a
                    // changed ID also triggers the rescan.
                    if (!bIDModified) {
                        MyToast.makeText(
                                SetupAllActivity.this,
                                SetupAllActivity.this
                                        .getString(R.string.ID_SaveOK), Toast.LENGTH_LONG).show();
                        mCamera.setName(wifi_id);
                        mSmartphoneApplication.setCameraPassword(password);
                        mSmartphoneApplication.saveCameraPassword(password, wifi_id);
                    } else {
                        MyToast.makeText(
                                SetupAllActivity.this,
                                SetupAllActivity.this
                                        .getString(R.string.ID_SaveOKRescan), Toast.LENGTH_LONG).show();
                        mCamera.setName(wifi_id);
                        mSmartphoneApplication.setCameraPassword(password);
                        mSmartphoneApplication.saveCameraPassword(password, wifi_id);
                        beforeRescanAction();
                        isBack2CameraScan = true;
                        
                        // With cameras listed, every camera is dismissed for the rescan. With none
                        // listed, a LOGOUT remote-control action is sent instead.
                        if (mCameraList != null && mCameraList.size() > 0) {
                            Log.i("ModaLog", "debuglog: dismissAllCameras4Rescan mCameraList" + mCameraList
                                    + " mCameraList.size()=" + mCameraList.size());
                            dismissAllCameras4Rescan();
                        } else {
                            mAction = Constants.RemoteControlAction.LOGOUT;
                            remoteControl(mAction);
                        }
                    }
                } else {
                    MyToast.makeText(SetupAllActivity.this, SetupAllActivity.this
                            .getString(R.string.ID_SaveNG), Toast.LENGTH_LONG).show();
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
    
    /**
     * Rebuilds the cloud AP list from SharedPreferences after the AP setting screen returns. It
     * then updates the SSID label and lock icon to match.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CLOUDAP_SETTING) {
            if (requestCode == CLOUDAP_SETTING) {
                try {
                    int idxActiveAP = -1;
                    
                    List<AP2> apList = apModeInfo.getAPList();
                    // Clears the list held by apModeInfo in place, so the old entries are gone
                    // before the stored list is read.
                    apList.clear();
                    
                    // load the cloud AP list saved in SharedPreferences
                    jsonArray = new JSONArray();
                    jsonArray = JSONSharedPreferences.loadJSONArray(SetupAllActivity.this,
                            "SMARTPHNOE_", "CLOUDAPLIST");
                    Log.i("ModaLog", "onActivityResult, jsonArray: " + jsonArray);
                    
                    // A missing or empty stored array leaves apList empty and shows the "click to
                    // add" placeholder.
                    if (jsonArray != null && jsonArray.length() != 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            AP2 ap = new AP2();
                            ap.setSSID(jsonArray.getJSONObject(i).getString("SSID"));
                            ap.setPassword(jsonArray.getJSONObject(i).getString("Password"));
                            ap.setCipher(jsonArray.getJSONObject(i).getString("Cipher"));
                            ap.setCloudActive(jsonArray.getJSONObject(i).getString("CloudActive"));
                            apList.add(ap);
                            
                            // The AP was just appended at index i, the last slot, so remove(i)
                            // takes out that same AP. If several entries are active, the last one
                            // ends up first. idxActiveAP is 0 whenever any entry is active.
                            if (jsonArray.getJSONObject(i).getString("CloudActive").equals("1")) {
                                cloudAPtemp = new AP2();
                                cloudAPtemp = ap;
                                
                                // 把["CloudActive"]的值為"1"的AP搬到清單的第一個
                                apList.remove(i);
                                apList.add(0, ap);
                                idxActiveAP = 0;
                            }
                        }
                    }
                    
                    apModeInfo.setAPList(apList);
                    
                    if (idxActiveAP != -1) {
                        cloudAP_ssid_text.setText(apList.get(idxActiveAP).getSSID());
                        cloudAP_ssid_text.setTextColor(getResources().getColor(
                                R.color.setup_selectap_textcolor));
                        // An empty password means an open network, so the lock icon is hidden.
                        if (apList.get(idxActiveAP).getPassword().equals("")) {
                            imagelock.setVisibility(View.INVISIBLE);
                        } else {
                            imagelock.setVisibility(View.VISIBLE);
                        }
                    } else {
                        cloudAPtemp = null;
                        cloudAP_ssid_text.setText(getString(R.string.ID_Click2AddCloudAP));
                        cloudAP_ssid_text.setTextColor(getResources().getColor(
                                R.color.setup_unselectap_textcolor));
                        imagelock.setVisibility(View.INVISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Reads the cloud-mode settings from the camera and fills the site and access point widgets.
     */
    private void getCloudModeSetting() {
        mGetAPModeSettingTask = new SmartPhoneAsyncTask<Void, Void, APModeInfo2>(this, true) {
            @Override
            protected APModeInfo2 doInBackground(Void params) throws ConnectionException,
                    ResponseException, InvalidNetworkException {
                apModeInfo = mCameraService.getAPModeSetting2();
                Log.i("ModaLog", "callCameraDefaultSetting, getCloudModeSetting apModeInfo: "
                        + apModeInfo);
                
                if (apModeInfo != null) {
                    Log.i("ModaLog", "callCameraDefaultSetting, jsonArray: " + jsonArray);
                    
                    List<AP2> apList = apModeInfo.getAPList();
                    // An empty AP list on the camera also drops the locally stored cloud AP list.
                    // The next rebuild after the picker then starts empty.
                    if (apList.size() == 0) {
                        // 把cloudAP list清空
                        JSONSharedPreferences.remove(SetupAllActivity.this,
                                "SMARTPHNOE_", "CLOUDAPLIST");
                    }
                }
                
                return apModeInfo;
            }
            
            @Override
            protected boolean handleException(Exception ex) {
                return super.handleException(ex);
            }
            
            @Override
            protected void onFinishHandle() {
                super.onFinishHandle();
            }
            
            @Override
            protected void doOnSuccess(APModeInfo2 result) {
                if (result != null) {
                    String str = "";
                    str = result.toString();
                    Log.i("ModaLog", str);
                    
                    // Nothing on screen is updated while mSmartphoneApplication is null.
                    if (mSmartphoneApplication != null) {
                        fillMapsSites.clear();
                        List<Site> siteList = result.getSiteList();
                        
                        for (int i = 0; i < siteList.size(); i++) {
                            HashMap<String, String> mapSite = new HashMap<String, String>();
                            
                            Site st = siteList.get(i);
                            
                            // fromSite must hold at least 15 keys. Each site becomes one map in
                            // fillMapsSites under these keys.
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
                            
                            // Site 0 feeds the saved_ustream_* fields and widgets, and site 1
                            // feeds the saved_sensr_* ones. Any further sites only go into
                            // fillMapsSites.
                            if (i == 0) {
                                saved_ustream_active_status = st.getActive();
                                saved_ustream_username = st.getUsername();
                                saved_ustream_password = st.getPassword();
                                saved_ustream_email = st.getEmail();
                                saved_ustream_new_status = st.getNew();
                                
                                username_et_ustream.setText(st.getUsername());
                                password_et_ustream.setText(st.getPassword());
                            } else if (i == 1) {
                                saved_sensr_active_status = st.getActive();
                                saved_sensr_username = st.getUsername();
                                saved_sensr_password = st.getPassword();
                                saved_sensr_new_status = st.getNew();
                                
                                username_et_sensr.setText(st.getUsername());
                                password_et_sensr.setText(st.getPassword());
                            }
                        }
                        
                        for (int i = 0; i < siteList.size(); i++) {
                            Site st = siteList.get(i);
                            Log.i("ModaLog", "SetupAllActivity getCloudModeSetting st:" + st
                                    + " i:" + i);
                            // Only the first two sites have toggle buttons. Each one is checked
                            // exactly when that site's Active value is "1".
                            if (i == 0) {
                                ustream_rbtn.setChecked(st.getActive().equals("1") ? true : false);
                                et_email.setText(st.getEmail());
                            } else if (i == 1) {
                                sensr_rbtn.setChecked(st.getActive().equals("1") ? true : false);
                            }
                        }
                        
                        // Needs at least two sites. When both are inactive, the first site is
                        // selected on screen and in fillMapsSites. saved_ustream_active_status
                        // keeps the camera's "0".
                        if (siteList.get(0).getActive().equals("0")
                                && siteList.get(1).getActive().equals("0")) {
                            ustream_rbtn.setChecked(true);
                            fillMapsSites.get(0).put(fromSite[0], new String("1"));
                            sensr_rbtn.setChecked(false);
                        }
                        
                        // A New value of "1" shows the email row and confirm-password row and
                        // checks the new-account toggle. Otherwise both rows are GONE. The email
                        // text is filled in either case.
                        if (siteList.get(0).getNew().equals("1")) {
                            bShowUstreamEmailLL = true;
                            ustreamEmailLL.setVisibility(View.VISIBLE);
                            email_et_ustream.setText(siteList.get(0).getEmail());
                            new_account_ustream_btn.setChecked(true);
                            ustreamConfirmPassword.setVisibility(View.VISIBLE);
                        } else {
                            bShowUstreamEmailLL = false;
                            ustreamEmailLL.setVisibility(View.GONE);
                            email_et_ustream.setText(siteList.get(0).getEmail());
                            new_account_ustream_btn.setChecked(false);
                            ustreamConfirmPassword.setVisibility(View.GONE);
                        }
                        
                        List<AP2> apList = result.getAPList();
                        Log.i("ModaLog", "SetupAllActivity getCloudModeSetting apList:" + apList);
                        
                        // 一開始先同步畫面上的AP
                        for (int i = 0; i < apList.size(); i++) {
                            AP2 ap = apList.get(i);
                            
                            if (ap.getCloudActive().equals("1")) {
                                saved_ap_ssid = ap.getSSID();
                                cloudAP_ssid_text.setText(ap.getSSID());
                                cloudAP_ssid_text.setTextColor(getResources().getColor(
                                        R.color.setup_selectap_textcolor));
                                if (ap.getPassword().equals("")) {
                                    imagelock.setVisibility(View.INVISIBLE);
                                } else {
                                    imagelock.setVisibility(View.VISIBLE);
                                }
                                break;
                            }
                        }
                        
                        // With no APs, saved_ap_ssid holds the placeholder text itself, the same
                        // string the label shows.
                        if (apList.size() == 0) {
                            cloudAPtemp = null;
                            imagelock.setVisibility(View.INVISIBLE);
                            saved_ap_ssid = getString(R.string.ID_Click2AddCloudAP);
                            cloudAP_ssid_text.setText(getString(R.string.ID_Click2AddCloudAP));
                            cloudAP_ssid_text.setTextColor(getResources().getColor(
                                    R.color.setup_unselectap_textcolor));
                        }
                    }
                }
            }
        };
        mGetAPModeSettingTask.execute();
    }
    
    /**
     * Tracks whether ustreamEmailLL is visible. It is set together with that visibility in
     * getCloudModeSetting.
     */
    private boolean bShowUstreamEmailLL = false;
    private SmartPhoneAsyncTask<Void, Void, APModeInfo2> mGetAPModeSettingTask;
    private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSaveAPModeSettingTask;
    CameraGeneralSetting cameraSetting;
    
    /**
     * Saves the cloud-mode settings. After a successful save it may also switch the camera to
     * cloud mode.
     */
    private void callSaveAPModeSettingApiR40() {
        mSaveAPModeSettingTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true, false, getString(R.string.ID_Waiting)) {
            @Override
            protected BaseResponse doInBackground(Void params) throws ConnectionException,
                    ResponseException, InvalidNetworkException {
                // Cleared in doOnSuccess and in handleException, so it marks an unfinished save.
                bSaving_Cloud = true;
                
                String strXML = save2camera_B30DirectModeCloudsetting();
                
                Log.i("ModaLog", "debuglog: callSaveAPModeSettingApiR40:" + strXML);
                
                mBaseResponse0 = mCameraService.setAPModeSetting2(strXML);
                
                // GOCLOUD is sent only when the save returned OK, bGoCloud is set, and no cameras
                // are listed. Its response is then returned in place of the save response.
                if (mBaseResponse0.getResultStatus().equals("OK")) {
                    if (bGoCloud && (mCameraList == null || mCameraList.size() <= 0)) {
                        Log.i("ModaLog", "debuglog: mBaseResponse0=" + mBaseResponse0.getResultStatus()+ " bGoCloud=" +bGoCloud + " mCameraList.size()=" + (mCameraList == null ? 0 : mCameraList.size()) + " mCameraList=" + mCameraList);
                        mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.GOCLOUD);
                        return mBaseResponse;
                    }
                }
                
                Log.i("ModaLog", "debuglog: return mBaseResponse0" + mBaseResponse0);
                
                return mBaseResponse0;
            }
            
            @Override
            protected void doOnSuccess(BaseResponse result) {
                Log.i("ModaLog", "debuglog: callSaveAPModeSettingApi doOnSuccess result=" + result);
                // bGoCloud is left as it is on success and is cleared only in handleException.
                bAnyModified = false;
                bSaving_Cloud = false;
            }
            
            @Override
            protected boolean handleException(Exception ex) {
                bSaving_Cloud = false;
                bGoCloud = false;
                // mBaseResponse0 being OK means the save itself succeeded and the exception came
                // from the GOCLOUD call. Error code "-7" then returns true, and any other failure
                // returns false.
                if (mBaseResponse0 != null && mBaseResponse0.getResultStatus().equals("OK")) {
                    if (ex instanceof ResponseException) {
                        ResponseException responseException = (ResponseException) ex;
                        if (responseException.getErrorResponse().getErrorCode().equals("-7")) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else if (ex instanceof ResponseException) {
                    ResponseException responseException = (ResponseException) ex;
                    if (responseException.getErrorResponse().getErrorCode().equals("-10")) {
                        ItemUtil.showAlert(SetupAllActivity.this, getString(R.string.ID_InRecording), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toCameraCloudNScanListActivity();
                            }
                        });
                    }
                    return false;
                } else {
                    // Only exceptions that are not ResponseException reach the base handler, and
                    // only when the save did not return OK.
                    return super.handleException(ex);
                }
            }
        };
        mSaveAPModeSettingTask.execute();
    }
}
