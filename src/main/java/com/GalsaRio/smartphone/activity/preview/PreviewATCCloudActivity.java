package com.GalsaRio.smartphone.activity.preview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.CloudMainActivity;
import com.GalsaRio.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.chicony.jalvotro.libraries.CameraComm;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

/**
 * The preview tab of the cloud pair: the cloud camera's current picture, taken over the CameraComm
 * link. The camera list (or the wizard) opens it once the link reports et_OnConnect, after it has
 * pointed the application at the linked camera (getCamera(): the tunnel's 127.0.0.1 and port, the
 * session key, ApiConstant.initLinkType). The header's left button and Back end the cloud session
 * and return to the camera list.
 */
public class PreviewATCCloudActivity extends CloudMainActivity {

	private SmartphoneApplication mSmartphoneApplication;
	private CameraService mCameraService;
	private ImageView mCamerView;
	private ProgressBar mLoadingProgressBar;
	private SmartPhoneAsyncTask<Void, Void, Bitmap> mGetCameraIconTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// CloudMainActivity sets page_cloud_main as the content view; this page's body goes into its
		// container, so the header and tab fields of the base class stay the live views.
		super.onCreate(savedInstanceState);
		mSmartphoneApplication = (SmartphoneApplication) getApplication();
		mCameraService = mSmartphoneApplication.getCameraService();

		ViewGroup content = (ViewGroup) findViewById(R.id.content);
		getLayoutInflater().inflate(R.layout.page_preview_cloud, content);
		// The tab page is static and may still name the setup tab from an earlier visit.
		CloudMainActivity.setPage(Tab.previewTab, this);

		mCamerView = (ImageView) findViewById(R.id.PagePreview_CamerView);
		mLoadingProgressBar = (ProgressBar) findViewById(R.id.PagePreview_CamerLoadingProgressBar);

		Camera camera = mSmartphoneApplication.getCamera();
		getHeaderTitle().setText(camera != null ? camera.getName() : "");
		getLeftBtn().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				logoutToCameraList(PreviewATCCloudActivity.this);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		callGetCameraIconApi();
	}

	@Override
	protected void onPause() {
		if (mGetCameraIconTask != null) {
			mGetCameraIconTask.cancel(true);
			mGetCameraIconTask = null;
		}
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		logoutToCameraList(this);
	}

	/** Takes the camera's current picture at the linked address and shows it. */
	private void callGetCameraIconApi() {
		mLoadingProgressBar.setVisibility(View.VISIBLE);
		mGetCameraIconTask = new SmartPhoneAsyncTask<Void, Void, Bitmap>(this, false) {
			@Override
			protected Bitmap doInBackground(Void params) throws ConnectionException, ResponseException,
					InvalidNetworkException {
				Camera camera = mSmartphoneApplication.getCamera();
				return mCameraService.getCameraIcon1(camera.getIp(), camera.getPort());
			}

			@Override
			protected void doOnSuccess(Bitmap result) {
				if (result != null) {
					mCamerView.setImageBitmap(result);
				}
			}

			@Override
			protected void onFinishHandle() {
				mLoadingProgressBar.setVisibility(View.GONE);
			}
		};
		mGetCameraIconTask.execute();
	}

	/**
	 * Ends the cloud session the way the camera list's own logout does: the CameraComm link is
	 * released (its tunnel closes) and forgotten, the application logs out, and the camera list
	 * comes back on top.
	 */
	public static void logoutToCameraList(Activity activity) {
		SmartphoneApplication app = (SmartphoneApplication) activity.getApplication();
		CameraComm cameraComm = app.getCameraComm();
		if (cameraComm != null) {
			cameraComm.setEventListener(null);
			cameraComm.setMessageLogListener(null);
			cameraComm.ForceRelease();
			app.setCameraComm(null);
		}
		app.logout();
		app.getCameraService().resetHttpCount();

		Intent in = new Intent();
		in.setClass(activity, CameraCloudNScanListActivity.class);
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(in);
		activity.finish();
	}
}
