package com.GalsaRio.smartphone.activity.setup;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.SmartphoneActivity;
import com.Jalvotro.smartphone.pojo.AP2;
import com.Jalvotro.smartphone.pojo.APModeInfo2;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraGeneralSetting;
import com.Jalvotro.smartphone.pojo.CameraTimeSetting;
import com.Jalvotro.smartphone.pojo.FlirGeneralSetting;
import com.Jalvotro.smartphone.pojo.Site;
import com.Jalvotro.smartphone.util.JSONSharedPreferences;
import com.Jalvotro.smartphone.util.Log;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Setup screen that compares the values the user edited against what the camera and the
 * application hold, and copies camera settings back into application state.
 */
public class SetupAllActivity extends SmartphoneActivity {

    CameraGeneralSetting cameraSetting;
    private FlirGeneralSetting flircameraSetting;
    private CameraTimeSetting timeSetting;
    private SmartphoneApplication mSmartphoneApplication;
    private JSONObject jArray;
    private ToggleButton night_vision_btn_auto_off;
    private EditText camera_name_et;
    Camera camera2;
    private EditText et_email;
    private RatingBar audio_bar;
    private RatingBar motion_bar;
    private TextView cloudAP_ssid_text;
    private EditText password_et;
    private APModeInfo2 apModeInfo;
    private String saved_ap_ssid;
    private ImageView imagelock;
    /**
     * Holds the value in Celsius when bDegreeC is true and in Fahrenheit otherwise, so it is
     * always compared with and stored into the matching unit's slot.
     */
    private String curTemperMax;
    private String curTemperMin;
    private int mYear;
    /**
     * Zero-based month, unlike the camera's month string; see the date comparison in
     * checkSetupItemIfModify.
     */
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private boolean bDegreeC;
    private List<HashMap<String, String>> fillMapsSites;
    /**
     * Stores the camera as the first entry of the saved cloud camera list, dropping any earlier
     * entry with the same ID so an ID appears once. Returns true once saved, and false if any JSON
     * step throws.
     */
    boolean SaveCloudCameraToSharedPreference(String strCameraID, String strCameraName, String strCameraPassword, String strChecked) {
        try {

            String cameraID = strCameraID;
            String cameraName = strCameraName;
            String cameraPassword = strCameraPassword;
            String checked = strChecked;
            // The ID is stored without its prefix, so "R2-" plus "abc" and plain "abc" count as
            // the same camera. An ID with neither prefix is kept as given.
            if (cameraID.startsWith(getString(R.string.ID_PJ_Prefix)))
                cameraID = cameraID.substring(getString(R.string.ID_PJ_Prefix).length(), cameraID.length());
            else if (cameraID.startsWith("R2-"))
                cameraID = cameraID.substring("R2-".length(), cameraID.length());
            JSONArray jArray = new JSONArray();
            jArray = JSONSharedPreferences.loadJSONArray(this, "SMARTPHNOE_",
                    "CLOUDCAMERA");
            // JSONObject.quote escapes each value and wraps it in double quotes, so quotes or
            // backslashes in a name or password cannot break the entry. The single-quoted keys are
            // accepted by the org.json parser.
            String strCloudJson = "[{'CameraID':" + JSONObject.quote(cameraID) + ",'CameraName':"
                    + JSONObject.quote(cameraName) + ",'Password':" + JSONObject.quote(cameraPassword) + ",'Checked':" + JSONObject.quote(checked) + "}]";

            JSONArray jArrayIn = new JSONArray(strCloudJson);

            boolean bFound = false;
            JSONArray jArrayRemove = null;
            int i;
            if (jArray != null && jArray.length() != 0) {
                for (i = 0; i < jArray.length(); i++) {
                    String id = jArray.getJSONObject(i).getString("CameraID");
                    String name = jArray.getJSONObject(i).getString("CameraName");
                    String password = jArray.getJSONObject(i).getString("Password");
                    if (id.equals(cameraID)) {
                        bFound = true;
                        // Only the first entry with a matching ID is taken out, since the loop
                        // stops here.
                        jArrayRemove = remove(i, jArray);
                        break;
                    }
                }
            }
            if (bFound) {

                // shift entries down so the new camera goes first
                if (jArrayRemove != null && jArrayRemove.length() != 0) {
                    // Copies run from the end toward the front so each entry is moved before its
                    // slot is overwritten. For example [A,B] becomes [A,B,B], then [A,A,B], and
                    // put(0) then gives [new,A,B].
                    for (i = jArrayRemove.length(); i > 0; i--) {
                        jArrayRemove.put(i, jArrayRemove.get(i - 1));
                    }
                }
                jArrayRemove.put(0, jArrayIn.get(0));
                JSONSharedPreferences.saveJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA",
                        jArrayRemove);
            } else {

                if (jArray != null && jArray.length() != 0) {
                    for (i = jArray.length(); i > 0; i--) {
                        jArray.put(i, jArray.get(i - 1));
                    }
                }
                jArray.put(0, jArrayIn.get(0));
                JSONSharedPreferences.saveJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA",
                        jArray);
            }
            return true;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true at the first setting that differs, so the log names only that setting. The
     * order of checks decides which one is reported.
     */
    boolean checkSetupItemIfModify() {
        Log.i("ModaLog", "SetupAllActivity: checkSetupItemIfModify start!");
        if (!mSmartphoneApplication.getCameraPassword().equals(password_et.getText().toString()))
        {
            Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify Password have changed!");
            return true;
        }
        camera2 = mSmartphoneApplication.getCameraMacAndId();
        if (camera2 != null) {
            Camera cam = camera2;
            Log.i("ModaLog", "SetupAllActivity: checkSetupItemIfModify cam.getName():" + cam.getName());
            // The name is compared without its prefix because the edit field shows it without one.
            // Names with neither prefix are never compared.
            if (cam.getName().startsWith(getString(R.string.ID_PJ_Prefix))) {
                if (!cam.getName().substring(getString(R.string.ID_PJ_Prefix).length()).equals(camera_name_et.getText().toString())){
                    Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify B2-xxx have changed!");
                    return true;
                }
            }
            else if (cam.getName().startsWith("R2-")) {
                if (!cam.getName().substring("R2-".length()).equals(camera_name_et.getText().toString())) {
                    Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify R2-xxx have changed!");
                    return true;
                }
            }
        }

        // A true sound type means the camera should report "ON", so "OFF" on the camera counts as
        // a change, and the reverse.
        if (mSmartphoneApplication.getSoundType()) {
            if (cameraSetting.getCameraGeneralSetting().getSound().equals("OFF")) {
                Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify <if> Operation Sound have changed!");
                return true;
            }
        }
        else {
            if (cameraSetting.getCameraGeneralSetting().getSound().equals("ON")) {
                Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify <else> Operation Sound have changed!");
                return true;
            }
        }


        if (mSmartphoneApplication.getAudioDetection()) {
            if (flircameraSetting.getFlirGeneralSetting().getAudiodetectionEnable().equals("OFF")) {
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify <if> AudioDetection have changed!");
                return true;
            }
        }
        else {
            if (flircameraSetting.getFlirGeneralSetting().getAudiodetectionEnable().equals("ON")) {
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify <else> AudioDetection have changed!");
                return true;
            }
        }

        // The rating is truncated to int before comparing, so a half-step rating such as 2.5
        // compares as 2.
        if (mSmartphoneApplication.getAudioDetectionSensitivity() != (int)audio_bar.getRating()) {
            Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify AudioDetection sensitivity have changed!");
            Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify audio_bar.getRating:" + audio_bar.getRating());
            Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify mSmartphoneApplication.getAudioDetectionSensitivity():" + mSmartphoneApplication.getAudioDetectionSensitivity());
            return true;
        }

        if (mSmartphoneApplication.getMotionDectorType()) {
            if (flircameraSetting.getFlirGeneralSetting().getMotiondetectionEnable().equals("OFF")) {
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify <if> Motion Detection have changed!");
                return true;
            }
        }
        else {
            if (flircameraSetting.getFlirGeneralSetting().getMotiondetectionEnable().equals("ON")) {
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify <else> Motion Detection have changed!");
                return true;
            }
        }

        if (mSmartphoneApplication.getMotionDetectionSensitivity() != (int)motion_bar.getRating()) {
            Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify Motion Detection  sensitivity have changed!");
            Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify motion_bar.getRating:" + motion_bar.getRating());
            Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify mSmartphoneApplication.getMotionDetectionSensitivity():" + mSmartphoneApplication.getMotionDetectionSensitivity());
            return true;
        }

        if (!mSmartphoneApplication.getEmail().equals(et_email.getText().toString())) {
            Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify E-mail have changed!");
            return true;
        }

        if (mSmartphoneApplication.getTempAlert()) {
            if (flircameraSetting.getFlirGeneralSetting().getTemp_alertEnable().equals("OFF")) {
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify <if> Temp Alert have changed!");
                return true;
            }
        }
        else {
            if (flircameraSetting.getFlirGeneralSetting().getTemp_alertEnable().equals("ON")) {
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify <else> Temp Alert have changed!");
                return true;
            }
        }

        // Only the slot for the current unit is compared. The other unit's stored values are
        // ignored.
        if (bDegreeC == true) {
            if (!curTemperMax.equals(mSmartphoneApplication.getTempAlertMax())) {
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify Temp Alert MaxC have changed!");
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify curTemperMaxC:" + curTemperMax);
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify mSmartphoneApplication.getTempAlertMax():" + mSmartphoneApplication.getTempAlertMax());
                return true;
            }

            if (!curTemperMin.equals(mSmartphoneApplication.getTempAlertMin())) {
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify Temp Alert MinC have changed!");
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify curTemperMinC:" + curTemperMin);
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify mSmartphoneApplication.getTempAlertMinC():" + mSmartphoneApplication.getTempAlertMin());
                return true;
            }
        }
        else {
            if (!curTemperMax.equals(mSmartphoneApplication.getTempAlertMaxF())) {
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify Temp Alert MaxF have changed!");
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify curTemperMaxF:" + curTemperMax);
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify mSmartphoneApplication.getTempAlertMaxF():" + mSmartphoneApplication.getTempAlertMaxF());
                return true;
            }

            if (!curTemperMin.equals(mSmartphoneApplication.getTempAlertMinF())) {
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify Temp Alert MinF have changed!");
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify curTemperMinF:" + curTemperMin);
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify mSmartphoneApplication.getTempAlertMinF():" + mSmartphoneApplication.getTempAlertMinF());
                return true;
            }
        }

        // The password is checked only when the SSID is unchanged and is a real network rather
        // than the add-network placeholder text.
        if (!mSmartphoneApplication.getApSsid().equals(cloudAP_ssid_text.getText().toString())) {
            Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify mSmartphoneApplication.getApSsid():" + mSmartphoneApplication.getApSsid());
            Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify cloudAP_ssid_text:" + cloudAP_ssid_text.getText().toString());
            Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify AP have changed!");
            return true;
        }
        else if (!mSmartphoneApplication.getApSsid().equals(getString(R.string.ID_Click2AddCloudAP))) {
            Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify ApPassword getApSsid():" + mSmartphoneApplication.getApSsid());
            apModeInfo = mSmartphoneApplication.getAPModeSetting2();
            List<AP2> apList = apModeInfo.getAPList();
            Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify ApPassword apList:" + apList);
            // Stays empty when no access point is cloud-active, so a stored non-empty password
            // then counts as a change.
            String cloudApPassword = "";
            for (int i = 0; i < apList.size(); i++) {
                AP2 ap = apList.get(i);
                if (ap.getCloudActive().equals("1") ) {
                    cloudApPassword = ap.getPassword();
                    Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify ApPassword cloudApPassword found");
                    break;
                }
            }

            if (!mSmartphoneApplication.getApPassword().equals(cloudApPassword)) {
                Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify ApPassword have changed!!");
                return true;
            }
        }

        if (!mSmartphoneApplication.getIrLedStatus().equals(cameraSetting.getCameraGeneralSetting().getIr_led())) {
            Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModifyDelay IR Led have changed!");
            return true;
        }
        // The camera reports a one-based month while mMonth is zero-based, so a camera month of
        // "3" matches mMonth 2. Integer.valueOf throws NumberFormatException if any field is not
        // numeric.
        if (mYear == Integer.valueOf(timeSetting.getCameraTimeSetting().getYear()) &&
                mMonth == (Integer.valueOf(timeSetting.getCameraTimeSetting().getMonth()) - 1) &&
                mDay == Integer.valueOf(timeSetting.getCameraTimeSetting().getDay()) &&
                mHour == Integer.valueOf(timeSetting.getCameraTimeSetting().getHour()) &&
                mMinute == Integer.valueOf(timeSetting.getCameraTimeSetting().getMinute())
        ) {

        } else {
            Log.d("ModaLog", "SetupAllActivity: mYear:" + mYear + " mMonth:" + mMonth + " mDay:" + mDay + " mHour:" + mHour + " mMinute:" + mMinute);
            Log.d("ModaLog", "SetupAllActivity: timeSetting:" + timeSetting);
            Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModifyDelay Date Time have changed!");
            return true;
        }


        return false;
    }

    /**
     * Copies the camera's current settings and the rating bar values into application state, so a
     * later checkSetupItemIfModify call compares against them.
     */
    private void refreshDirectAlertNotiSmartphoneUi() {
        Log.d("ModaLog", "SetupAllActivity: refreshDirectAlertNotiSmartphoneUi!!! ");

        if (flircameraSetting.getFlirGeneralSetting().getAudiodetectionEnable().equals("ON")) {
            mSmartphoneApplication.setAudioDetection(true);
        }
        else {
            mSmartphoneApplication.setAudioDetection(false);
        }
        mSmartphoneApplication.setAudioDetectionSensitivity((int)audio_bar.getRating());

        if (flircameraSetting.getFlirGeneralSetting().getMotiondetectionEnable().equals("ON")) {
            mSmartphoneApplication.setMotionDectorType(true);
        }
        else {
            mSmartphoneApplication.setMotionDectorType(false);
        }

        // Only "AUTO" and "OFF" are handled. Any other value leaves both the toggle and the stored
        // status as they were.
        if (cameraSetting.getCameraGeneralSetting().getIr_led().equals("AUTO")) {
            night_vision_btn_auto_off.setChecked(true);
            mSmartphoneApplication.setIrLedStatus("AUTO");
        }
        else if (cameraSetting.getCameraGeneralSetting().getIr_led().equals("OFF")) {
            night_vision_btn_auto_off.setChecked(false);
            mSmartphoneApplication.setIrLedStatus("OFF");
        }

        mSmartphoneApplication.setMotionDetectionSensitivity((int)motion_bar.getRating());

        if (flircameraSetting.getFlirGeneralSetting().getTemp_alertEnable().equals("ON")) {
            mSmartphoneApplication.setTempAlert(true);
        }
        else {
            mSmartphoneApplication.setTempAlert(false);
        }

        if (bDegreeC == true) {
            mSmartphoneApplication.setTempAlertMax(curTemperMax);
            mSmartphoneApplication.setTempAlertMin(curTemperMin);
        }
        else {
            mSmartphoneApplication.setTempAlertMaxF(curTemperMax);
            mSmartphoneApplication.setTempAlertMinF(curTemperMin);
        }

        Log.d("ModaLog", "SetupAllActivity: refreshDirectAlertNotiSmartphoneUi!!");
        apModeInfo = mSmartphoneApplication.getAPModeSetting2();
        if (apModeInfo != null && mSmartphoneApplication != null) {
            fillMapsSites.clear();

            List<Site> siteList = apModeInfo.getSiteList();
            // The email lookup does not depend on the current site, so it repeats once per site
            // with the same result. With an empty site list the email is not touched.
            for (int i = 0; i < siteList.size(); i++) {
                HashMap<String, String> mapsite = new HashMap<String, String>();
                Site setupSite = siteList.get(i);

                Site site = getSiteforName("Chicony");
                if (site != null)
                {
                    et_email.setText(site.getEmail());
                    mSmartphoneApplication.setEmail(site.getEmail());
                }
            }
            Log.d("ModaLog", "SetupAllActivity: refreshDirectAlertNotiSmartphoneUi mSmartphoneApplication.getEmail:" + mSmartphoneApplication.getEmail());

            List<AP2> apList = apModeInfo.getAPList();
            int i;
            // Cleared first so it stays empty when no access point is cloud-active.
            mSmartphoneApplication.setApPassword("");
            for (i = 0; i < apList.size(); i++) {
                AP2 ap = apList.get(i);
                // The first cloud-active access point wins. Inactive ones seen before it set the
                // placeholder SSID, and the active one overwrites it.
                if ( ap.getCloudActive().equals("1")) {
                    saved_ap_ssid = ap.getSSID();
                    cloudAP_ssid_text.setText(ap.getSSID());
                    mSmartphoneApplication.setApSsid(ap.getSSID());
                    mSmartphoneApplication.setApPassword(ap.getPassword());
                    cloudAP_ssid_text.setTextColor(getResources().getColor(R.color.setup_selectap_textcolor));
                    // The lock icon is shown only for networks with a non-empty password.
                    if (ap.getPassword().equals(""))
                        imagelock.setVisibility(View.INVISIBLE);
                    else
                        imagelock.setVisibility(View.VISIBLE);
                    break;
                }
                else {
                    mSmartphoneApplication.setApSsid(getString(R.string.ID_Click2AddCloudAP));
                }
            }
            // The loop above never runs on an empty list, so the placeholder SSID has to be set
            // here.
            if (apList.size() == 0)
            {
                mSmartphoneApplication.setApSsid(getString(R.string.ID_Click2AddCloudAP));
            }

        }
        Log.d("ModaLog", "SetupAllActivity: refreshDirectAlertNotiSmartphoneUi mSmartphoneApplication.getApSsid:" + mSmartphoneApplication.getApSsid());
    }

    private int nCountClickBack;
    private long nStartClickBackTime;

    // true on the second back press within two seconds
    boolean checkIfBackHomePage() {
        boolean bState = true;
        if ((System.currentTimeMillis() - nStartClickBackTime) < 2000) {
            nCountClickBack++;
            if (nCountClickBack >= 2) {
                Log.d("ModaLog", "SetupAllActivity checkIfBackHomePage nCountClickBack:" + nCountClickBack);
                nCountClickBack = 0;
            }
            else {
                bState = false;
            }
        }
        else {
            nStartClickBackTime = System.currentTimeMillis();
            nCountClickBack = 1;
            Log.i("ModaLog", "SetupAllActivity checkIfBackHomePage nCountClickBack:" + nCountClickBack);
            bState = false;
        }

        return bState;
    }

}
