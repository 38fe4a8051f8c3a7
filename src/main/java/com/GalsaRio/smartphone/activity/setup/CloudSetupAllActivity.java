/*
 * Shows and edits the cloud camera's sound and TV system settings. onCreate puts the page into the
 * base class's content container and disables the toggles and Save. It then starts a background
 * read; on success the result is kept in cameraSetting, the toggles show it and the views are
 * enabled. Each toggle click writes its value into cameraSetting in place and sets bAnyModified.
 * Save sends both values as one CameraSetup XML and clears the flag on an OK reply. onDestroy
 * cancels both tasks.
 */
package com.GalsaRio.smartphone.activity.setup;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.CloudMainActivity;
import com.GalsaRio.smartphone.activity.preview.PreviewATCCloudActivity;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraGeneralSetting;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.CecString;
import com.Jalvotro.smartphone.util.MyToast;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

/**
 * The setup tab of the cloud pair: the cloud camera's general settings (operation sound, TV
 * system), read over the CameraComm link with getCameraGeneralSetting and saved with
 * setCameraGeneralSetup, the calls SetupAllActivity makes for a direct camera. The header's left
 * button and Back end the cloud session as the preview tab does.
 */
public class CloudSetupAllActivity extends CloudMainActivity {

	private SmartphoneApplication mSmartphoneApplication;
	private CameraService mCameraService;
	private ToggleButton sound_tbtn;
	private ToggleButton tv_system_tbtn;
	private Button save_btn;
	/** The settings as read from the camera, changed in place by the toggles. */
	private CameraGeneralSetting cameraSetting;
	/**
	 * Set by either toggle and cleared after a read or an OK save; Save sends nothing while it is
	 * false, so an unchanged page makes no request.
	 */
	private boolean bAnyModified = false;
	private SmartPhoneAsyncTask<Void, Void, CameraGeneralSetting> mGetCameraSetupTask;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSetCameraSetupTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The body goes into page_cloud_main's container, below the base class's header and above
		// its tabs; no second setContentView.
		super.onCreate(savedInstanceState);
		mSmartphoneApplication = (SmartphoneApplication) getApplication();
		mCameraService = mSmartphoneApplication.getCameraService();

		ViewGroup content = (ViewGroup) findViewById(R.id.content);
		getLayoutInflater().inflate(R.layout.page_cloud_setup_all, content);
		CloudMainActivity.setPage(Tab.setupTab, this);

		Camera camera = mSmartphoneApplication.getCamera();
		getHeaderTitle().setText(camera != null ? camera.getName() : "");
		getLeftBtn().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PreviewATCCloudActivity.logoutToCameraList(CloudSetupAllActivity.this);
			}
		});

		sound_tbtn = (ToggleButton) findViewById(R.id.setup_sound_on_off);
		tv_system_tbtn = (ToggleButton) findViewById(R.id.setup_tv_system);
		save_btn = (Button) findViewById(R.id.setup_save_to_camera);
		// Nothing to change or save until the camera's settings are in.
		setSettingViewsEnabled(false);

		sound_tbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bAnyModified = true;
				// cameraSetting stays null until the read succeeds; the toggles start disabled, so
				// this runs only after it is set. Checked maps to "ON", the string doOnSuccess
				// compares against.
				cameraSetting.getCameraGeneralSetting().setSound(sound_tbtn.isChecked() ? "ON" : "OFF");
			}
		});
		tv_system_tbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bAnyModified = true;
				// Checked means "60HZ". Any other value the camera reports shows as unchecked and
				// is written back as "50HZ" on the next click.
				cameraSetting.getCameraGeneralSetting().setTVSystem(tv_system_tbtn.isChecked() ? "60HZ" : "50HZ");
			}
		});
		save_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (bAnyModified) {
					callSetCameraSetupApi();
				}
			}
		});

		getCameraSetup();
	}

	@Override
	protected void onDestroy() {
		// Both tasks are cancelled and dropped so neither keeps working for an activity that is
		// gone.
		if (mGetCameraSetupTask != null) {
			mGetCameraSetupTask.cancel(true);
			mGetCameraSetupTask = null;
		}
		if (mSetCameraSetupTask != null) {
			mSetCameraSetupTask.cancel(true);
			mSetCameraSetupTask = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back does not step between tabs; like the header's left button, it ends the cloud
		// session and returns to the camera list.
		PreviewATCCloudActivity.logoutToCameraList(this);
	}

	private void setSettingViewsEnabled(boolean enabled) {
		sound_tbtn.setEnabled(enabled);
		tv_system_tbtn.setEnabled(enabled);
		save_btn.setEnabled(enabled);
	}

	/** Reads the camera's general settings and shows them. */
	private void getCameraSetup() {
		mGetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, CameraGeneralSetting>(this, true) {
			@Override
			protected CameraGeneralSetting doInBackground(Void params) throws ConnectionException,
					ResponseException, InvalidNetworkException {
				return mCameraService.getCameraGeneralSetting();
			}

			@Override
			protected void doOnSuccess(CameraGeneralSetting result) {
				// A null result leaves cameraSetting null and the views disabled, so the page
				// stays read-only.
				if (result == null) {
					return;
				}
				cameraSetting = result;
				sound_tbtn.setChecked("ON".equals(result.getCameraGeneralSetting().getSound()));
				tv_system_tbtn.setChecked("60HZ".equals(result.getCameraGeneralSetting().getTVSystem()));
				// Freshly read values match the camera, so nothing counts as changed yet.
				bAnyModified = false;
				setSettingViewsEnabled(true);
			}
		};
		mGetCameraSetupTask.execute();
	}

	/** Sends the (changed) sound and TV system settings to the camera. */
	private void callSetCameraSetupApi() {
		// Save stays disabled while the request runs, so a second tap cannot send it twice;
		// onFinishHandle enables it again.
		save_btn.setEnabled(false);
		mSetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {
			@Override
			protected BaseResponse doInBackground(Void params) throws ConnectionException,
					ResponseException, InvalidNetworkException {
				// Both values go into every request, changed or not, taken from cameraSetting as
				// the toggles last left it.
				StringBuilder sb = new StringBuilder();
				sb.append("<CameraSetup>");
				sb.append(CecString.makeXmlElement("Sound", cameraSetting.getCameraGeneralSetting().getSound()));
				sb.append(CecString.makeXmlElement("TVSystem", cameraSetting.getCameraGeneralSetting().getTVSystem()));
				sb.append("</CameraSetup>");
				return mCameraService.setCameraGeneralSetup(sb.toString());
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				// Only a status of exactly "OK" counts as saved. A null reply or any other status
				// keeps bAnyModified set, so Save can send the values again.
				if (result != null && "OK".equals(result.getResultStatus())) {
					bAnyModified = false;
					MyToast.makeText(CloudSetupAllActivity.this, getString(R.string.ID_SaveOK), Toast.LENGTH_LONG).show();
				} else {
					MyToast.makeText(CloudSetupAllActivity.this, getString(R.string.ID_SaveNG), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			protected void onFinishHandle() {
				save_btn.setEnabled(true);
			}
		};
		mSetCameraSetupTask.execute();
	}
}
