package com.GalsaRio.smartphone.activity.setup;
import android.content.Intent;
import android.content.SharedPreferences;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.PhoneMainActivity;
import com.GalsaRio.smartphone.activity.SmartphoneActivity;
import com.GalsaRio.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.APModeInfo2;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.Site;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.ItemUtil;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;
import java.util.Timer;

public class SetupAllActivity extends SmartphoneActivity {

	
	// 4in1 start
	private CameraService mCameraService;
	private SmartphoneApplication mSmartphoneApplication;
	private PhoneMainActivity mPhoneMainActivity;
	private List<Camera> mCameraList;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mDismissCamera;
	private BaseResponse mBaseResponse;
	private APModeInfo2 apModeInfo;
	private Constants.RemoteControlAction mAction;
	// 4in1 end
	private Timer timer;
	
	/**
	 * Dismisses the cameras one at a time, last entry first, with one background task per camera;
	 * each finished or failed step starts the next until mCameraList is empty, then logs out and
	 * returns to the camera list screen.
	 */
	private void dismissAllCamerasBack2HomePage() {
		mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(
				this, true) {

			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				Log.e("ModaLog", "dismissAllCamerasBack2HomePage >>mCameraList.size()="
						+ mCameraList.size());
				// While two or more cameras remain, the last one is sent DIRECT_RESTART; the final
				// camera gets LOGOUT. With 3 cameras: DIRECT_RESTART, DIRECT_RESTART, LOGOUT.
				if (mCameraList.size() >= 2) {
					mAction = Constants.RemoteControlAction.DIRECT_RESTART;
					// Address, port and session key are read at index size-1 before the entry is
					// removed, so they belong to the camera being dismissed.
					String ip = mSmartphoneApplication.getCamera4in1(
							mCameraList.size() - 1).getIp();
					String port = mSmartphoneApplication.getCamera4in1(
							mCameraList.size() - 1).getPort();
					String sessionKey = mSmartphoneApplication
							.getSessionKey4in1(mCameraList.size() - 1);

					// Removing the entry before the request means a failed request still shortens
					// the list, so the chain always ends.
					mCameraList.remove(mCameraList.size() - 1);
					mBaseResponse = mCameraService.dismissCamera4in1(ip, port,
							sessionKey, mAction);
					return mBaseResponse;

				} else if (mCameraList.size() > 0) {
					mAction = Constants.RemoteControlAction.LOGOUT;
					String ip = mSmartphoneApplication.getCamera4in1(
							mCameraList.size() - 1).getIp();
					String port = mSmartphoneApplication.getCamera4in1(
							mCameraList.size() - 1).getPort();
					String sessionKey = mSmartphoneApplication
							.getSessionKey4in1(mCameraList.size() - 1);

					mCameraList.remove(mCameraList.size() - 1);

					mBaseResponse = mCameraService.dismissCamera4in1(ip, port,
							sessionKey, mAction);
					return mBaseResponse;
				} else {
					// An empty list skips any request; doOnSuccess treats null as "nothing left"
					// and does the full logout.
					return null;
				}
			}

			@Override
			protected void getErrorCode(String errorCode) {

			}

			// A failed dismissal does not stop the teardown: the next camera is tried, or the
			// logout runs if none are left.
			@Override
			protected boolean handleException(Exception ex) {
				Log.e("ModaLog", "dismissAllCamerasBack2HomePage handleException ex="
						+ ex);
				if (mAction.equals(Constants.RemoteControlAction.OFF_4IN1)) {
					Log.e("ModaLog", "dismissAllCamerasBack2HomePage handleException OFF_4IN1");
					if (mCameraList.size() > 0) {
						dismissAllCamerasBack2HomePage();
					} else {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						SharedPreferences settings = getSharedPreferences(
								"SETTING_INFO", 0);
						settings.edit().putBoolean("FIRSTRUN", Boolean.valueOf(true)).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						if (mSmartphoneApplication.getCurrentMode().equals(
								"DIRECT")) {
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}
						Intent in = new Intent();
						in.setClass(SetupAllActivity.this, CameraCloudNScanListActivity.class);
						// CLEAR_TOP clears activities above an existing camera list screen; this
						// activity and the main activity are also finished explicitly.
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(in);
						finish();
						mPhoneMainActivity = mSmartphoneApplication.getPhoneMainActivity();
						mPhoneMainActivity.finish();
					}

				} else if (mAction
						.equals(Constants.RemoteControlAction.DIRECT_RESTART)) {
					Log.e("ModaLog", "dismissAllCamerasBack2HomePage handleException DIRECT_RESTART");
					if (mCameraList.size() > 0) {
						dismissAllCamerasBack2HomePage();
					} else {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						SharedPreferences settings = getSharedPreferences(
								"SETTING_INFO", 0);
						settings.edit().putBoolean("FIRSTRUN", Boolean.valueOf(true)).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						if (mSmartphoneApplication.getCurrentMode().equals(
								"DIRECT")) {
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}
						Intent in = new Intent();
						in.setClass(SetupAllActivity.this, CameraCloudNScanListActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(in);
						finish();
						mPhoneMainActivity = mSmartphoneApplication.getPhoneMainActivity();
						mPhoneMainActivity.finish();
					}
				} else if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
					Log.e("ModaLog", "dismissAllCamerasBack2HomePage handleException LOGOUT");
					if (mCameraList.size() > 0) {
						dismissAllCamerasBack2HomePage();
					} else {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						SharedPreferences settings = getSharedPreferences(
								"SETTING_INFO", 0);
						settings.edit().putBoolean("FIRSTRUN", Boolean.valueOf(true)).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						if (mSmartphoneApplication.getCurrentMode().equals(
								"DIRECT")) {
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}
						Log.e("ModaLog", "dismissAllCamerasBack2HomePage handleException LOGOUT PreviewQuadviewActivity finish!!");
						
						Intent in = new Intent();
						in.setClass(SetupAllActivity.this, CameraCloudNScanListActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(in);
						finish();
						mPhoneMainActivity = mSmartphoneApplication.getPhoneMainActivity();
						mPhoneMainActivity.finish();

					}

				} else {
					// Only an action outside the handled ones falls back to the default error
					// handling.
					return super.handleException(ex);
				}
				// False is returned once this branch has continued the chain or logged out.
				return false;
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				Log.i("ModaLog", "dismissAllCamerasBack2HomePage doOnSuccess result="
						+ result);
				// The teardown below runs in this order: logout, reset the HTTP count, set
				// FIRSTRUN in SETTING_INFO, stop the background service, close the datagram
				// socket, and in DIRECT mode leave the camera's access point. Only then does it
				// open the camera list.
				if (result == null) {
					mSmartphoneApplication.logout();
					mCameraService.resetHttpCount();
					SharedPreferences settings = getSharedPreferences(
							"SETTING_INFO", 0);
					settings.edit().putBoolean("FIRSTRUN", Boolean.valueOf(true)).commit();
					mSmartphoneApplication.stopBackgroundService();
					mCameraService.closeDatagramSocket();
					if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
						CameraCloudNScanListActivity.exitConnectOrigAP();
					}
					Intent in = new Intent();
					in.setClass(SetupAllActivity.this, CameraCloudNScanListActivity.class);
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(in);
					finish();
					mPhoneMainActivity = mSmartphoneApplication.getPhoneMainActivity();
					mPhoneMainActivity.finish();

				} else {
					// For any status other than OK, no further camera is dismissed and no screen
					// change happens.
					if (result.getResultStatus().equals("OK")) {
						if (mAction
								.equals(Constants.RemoteControlAction.DIRECT_RESTART)) {
							Log.e("ModaLog", "dismissAllCamerasBack2HomePage doOnSuccess DIRECT_RESTART");
							if (mCameraList.size() > 0) {
								dismissAllCamerasBack2HomePage();
							} else {
								mSmartphoneApplication.logout();
								mCameraService.resetHttpCount();
								SharedPreferences settings = getSharedPreferences(
										"SETTING_INFO", 0);
								settings.edit().putBoolean("FIRSTRUN", Boolean.valueOf(true)).commit();
								mSmartphoneApplication.stopBackgroundService();
								mCameraService.closeDatagramSocket();
								if (mSmartphoneApplication.getCurrentMode()
										.equals("DIRECT")) {
									CameraCloudNScanListActivity
											.exitConnectOrigAP();
								}
								Intent in = new Intent();
								in.setClass(SetupAllActivity.this, CameraCloudNScanListActivity.class);
								in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(in);
								finish();
								mPhoneMainActivity = mSmartphoneApplication.getPhoneMainActivity();
								mPhoneMainActivity.finish();
							}
						} else if (mAction
								.equals(Constants.RemoteControlAction.LOGOUT)) {
							Log.e("ModaLog", "dismissAllCamerasBack2HomePage doOnSuccess LOGOUT");
							if (mCameraList.size() > 0) {
								dismissAllCamerasBack2HomePage();
							} else {
								mSmartphoneApplication.logout();
								mCameraService.resetHttpCount();
								SharedPreferences settings = getSharedPreferences(
										"SETTING_INFO", 0);
								settings.edit().putBoolean("FIRSTRUN", Boolean.valueOf(true)).commit();
								mSmartphoneApplication.stopBackgroundService();
								mCameraService.closeDatagramSocket();
								if (mSmartphoneApplication.getCurrentMode()
										.equals("DIRECT")) {
									CameraCloudNScanListActivity
											.exitConnectOrigAP();
								}
								Intent in = new Intent();
								in.setClass(SetupAllActivity.this, CameraCloudNScanListActivity.class);
								in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(in);
								finish();
								mPhoneMainActivity = mSmartphoneApplication.getPhoneMainActivity();
								mPhoneMainActivity.finish();
							}
						}
					}
				}
			}
		};
		mDismissCamera.execute();

	}
	/**
	 * Returns the last site whose name matches, or null if none matches. Matching is exact and
	 * case-sensitive.
	 */
	private Site getSiteforName(String orig_site_name) {
		
		Site site1 = null;
		for (Site site : apModeInfo.getSiteList()) {
			if (site.getSite_name().equals(orig_site_name)) {
				site1 = site;
			}
		}
		return site1;
	}
	
	/**
	 * Blocks the calling thread for about mshowTime seconds, then closes the loading UI. For
	 * example, 5 gives five 1-second sleeps. A value of 0 or less does not wait.
	 */
	public void showConstantLoadProgressUI(int mshowTime) {

		int loopcount = 0;

		Log.d("ModaLog", "showConstantLoadProgressUI enter loopcount>="+ mshowTime + ",loopcount:" + loopcount);

		try {

			// 开一个timer
			timer = new Timer();
			// task id 115 closes the loading UI
			setTimerTask(115, 0);
			
			// The wait is done in whole-second steps, so the delay is never shorter than mshowTime
			// seconds.
			while (loopcount < mshowTime) {
				Thread.sleep(1000);
				loopcount++;
			}
			Log.d("ModaLog", "showConstantLoadProgressUI loopcount>="
					+ mshowTime + ",loopcount:" + loopcount);

			// If the sleep is interrupted, this call is skipped and the loading UI stays open.
			ItemUtil.closeLoading2();


		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
