package com.GalsaRio.smartphone.activity.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.CecString;
import com.Jalvotro.smartphone.util.ItemUtil;
import com.Jalvotro.smartphone.util.JSONSharedPreferences;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Wizard page 3, after the camera login (mode "WIZARD") and on Back from the AP profile pages. The
 * user keeps or changes the camera's name (its Wi-Fi ID, shown after the model's prefix) and
 * password and gives the e-mail. A changed name or password goes to the camera as the setup screen
 * sends it (IDPassword); then the application, the saved cloud camera (which the last page matches
 * by name and connects with by password) and the wizard's name/password flag follow. Next opens
 * APProfileSettingActivity, Back the camera access-point page. Every intent to a wizard page
 * carries FROM.
 */
public class Preview8ActivityWizard extends Activity {
	static final String FROM = "Preview8ActivityWizard.java";

	private SmartphoneApplication mSmartphoneApplication;
	private CameraService mCameraService;
	private EditText mNameEdit, mPasswordEdit, mConfirmEdit, mEmailEdit;
	private String mPrefix;
	private String mOldName;
	private String mOldPassword;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSetIdPasswordTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_wizard_preview8_third_page);
		mSmartphoneApplication = (SmartphoneApplication) getApplication();
		mCameraService = mSmartphoneApplication.getCameraService();

		mNameEdit = (EditText) findViewById(R.id.preview_wizard_cameraname);
		mPasswordEdit = (EditText) findViewById(R.id.preview_wizard_password);
		mConfirmEdit = (EditText) findViewById(R.id.preview_wizard_confirm);
		mEmailEdit = (EditText) findViewById(R.id.preview_wizard_email);

		Camera camera = mSmartphoneApplication.getCamera();
		mOldName = camera != null && camera.getName() != null ? camera.getName() : "";
		mOldPassword = mSmartphoneApplication.getCameraPassword() != null ? mSmartphoneApplication.getCameraPassword() : "";
		mPrefix = idPrefix();
		((TextView) findViewById(R.id.preview_wizard_cameraname_b2)).setText(mPrefix);
		mNameEdit.setText(mOldName.startsWith(mPrefix) ? mOldName.substring(mPrefix.length()) : mOldName);
		mPasswordEdit.setText(mOldPassword);
		mConfirmEdit.setText(mOldPassword);
		mEmailEdit.setText(mSmartphoneApplication.getEmail() != null ? mSmartphoneApplication.getEmail() : "");

		((Button) findViewById(R.id.preview_wizard_next_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextHandle();
			}
		});
		((Button) findViewById(R.id.preview_wizard_back_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toPreviousActivityHandle();
			}
		});
	}

	/** The Wi-Fi ID prefix of the camera's model, as the setup screen adds it. */
	private String idPrefix() {
		String model = mSmartphoneApplication.getModel() != null ? mSmartphoneApplication.getModel() : "B30";
		if (model.equals("U30R") || model.equals("R30") || model.equals("R40"))
			return "R2-";
		if (model.equals("C120") || model.equals("C200"))
			return "C2-";
		if (model.equals("B30"))
			return getString(R.string.ID_PJ_Prefix);
		return "U2-";
	}

	/** The setup screen's checks, then the save when something changed, then the next page. */
	private void nextHandle() {
		String name = mNameEdit.getText().toString().trim();
		String password = mPasswordEdit.getText().toString();
		String email = mEmailEdit.getText().toString().trim();
		if (name.length() < 1 || name.length() > 29) {
			MyToast.makeText(this, getString(R.string.ID_CameraNameLength4to32), Toast.LENGTH_LONG).show();
		} else if (password.length() < 8 && password.length() > 0 || password.length() > 63) {
			MyToast.makeText(this, getString(R.string.ID_PasswordLength8to63), Toast.LENGTH_LONG).show();
		} else if (!password.equals(mConfirmEdit.getText().toString())) {
			ItemUtil.showAlert(this, getString(R.string.ID_InconsistentPassword));
		} else if (email.indexOf('@') == -1) {
			ItemUtil.showAlert(this, getString(R.string.ID_AskEmail));
		} else {
			mSmartphoneApplication.setEmail(email);
			String wifiId = mPrefix + name;
			if (wifiId.equals(mOldName) && password.equals(mOldPassword))
				toAPProfileSettingHandle();
			else
				callSetCameraIdPasswordApi(wifiId, password);
		}
	}

	private void callSetCameraIdPasswordApi(final String wifiId, final String password) {
		mSetIdPasswordTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {
			@Override
			protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException,
					InvalidNetworkException {
				String strXML = "<IDPassword>" + CecString.makeXmlElement("ID", wifiId)
						+ CecString.makeXmlElement("Password", password) + "</IDPassword>";
				return mCameraService.setCameraGeneralSetup(strXML);
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				if (result != null && "OK".equals(result.getResultStatus())) {
					Camera camera = mSmartphoneApplication.getCamera();
					if (camera != null)
						camera.setName(wifiId);
					mSmartphoneApplication.setCameraName(wifiId);
					mSmartphoneApplication.setCameraPassword(password);
					mSmartphoneApplication.saveCameraPassword(password, wifiId);
					updateSavedCloudCamera(wifiId, password);
					mSmartphoneApplication.setWizardCameraNamePassChanged(true);
					MyToast.makeText(Preview8ActivityWizard.this, getString(R.string.ID_SaveOK), Toast.LENGTH_LONG).show();
					toAPProfileSettingHandle();
				} else {
					MyToast.makeText(Preview8ActivityWizard.this, getString(R.string.ID_SaveNG), Toast.LENGTH_LONG).show();
				}
			}
		};
		mSetIdPasswordTask.execute();
	}

	/** The saved cloud camera of this camera ID ("SMARTPHNOE_"/"CLOUDCAMERA") takes the new name and password. */
	private void updateSavedCloudCamera(String wifiId, String password) {
		String id = mSmartphoneApplication.getCameraID();
		if (id == null)
			return;
		if (id.startsWith(getString(R.string.ID_PJ_Prefix)))
			id = id.substring(getString(R.string.ID_PJ_Prefix).length());
		try {
			JSONArray jArray = JSONSharedPreferences.loadJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA");
			for (int i = 0; jArray != null && i < jArray.length(); i++) {
				if (id.equals(jArray.getJSONObject(i).getString("CameraID"))) {
					jArray.getJSONObject(i).put("CameraName", wifiId);
					jArray.getJSONObject(i).put("Password", password);
					JSONSharedPreferences.saveJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA", jArray);
					break;
				}
			}
		} catch (JSONException e) {
			Log.e("ModaLog", "Preview8ActivityWizard updateSavedCloudCamera: " + e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toPreviousActivityHandle();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mSetIdPasswordTask != null) {
			mSetIdPasswordTask.cancel(true);
			mSetIdPasswordTask = null;
		}
	}

	public void toAPProfileSettingHandle() {
		Intent in = new Intent();
		in.putExtra("FROM", FROM);
		in.setClass(this, APProfileSettingActivity.class);
		startActivity(in);
		finish();
	}

	/** Back to the camera access-point page (FROM other than the AP profile pages: the second page). */
	public void toPreviousActivityHandle() {
		Intent in = new Intent();
		in.putExtra("FROM", FROM);
		in.setClass(this, CameraCloudNScanListActivityWizard.class);
		startActivity(in);
		finish();
	}
}
