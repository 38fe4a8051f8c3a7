package com.GalsaRio.smartphone.activity.wizard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.widget.Toast;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.Jalvotro.smartphone.ApiConstant;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CloudCamera;
import com.Jalvotro.smartphone.rtsp.BusyRunnable;
import com.Jalvotro.smartphone.util.JSONSharedPreferences;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.chicony.jalvotro.libraries.CameraComm;
import com.google.android.gcm.GCMRegistrar;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraCloudNScanListActivityWizard extends Activity implements CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener {
	private SmartphoneApplication mSmartphoneApplication;
	private Context mContext;

	private CloudCamera mCloudCamera;

	private boolean bGotoCloudPreview = false;

	private CameraComm m_CameraComm = null;
	private boolean m_Initialized = false;
	private boolean m_Connecting = false;
	private boolean m_Error = false;
	private boolean m_Connected = false;
	private boolean m_InPreview = false;

	private SmartPhoneAsyncTask<Void, String, Void> mRefreshATCCloudCameraStatusTask;

	private static PowerManager.WakeLock wakeLock;
	private byte[] m_RecevedRawData = new byte[500];

	private Thread statusThread = null;
	private BusyRunnable statusRunnable = null;
	private boolean bCheckCloudCameraStatus = true;
	private String camPas = "";

	/**
	 * Writes sample cloud cameras to the preferences and logs them after reading them back.
	 */
	void verifyJSONArrayReadWriteFunction(){
		try {
			String strCloudJson = "[{\"CameraID\":\"cnyd893da005\",\"CameraName\":\"myCam0\",\"Password\":\"0000\"},{\"CameraID\":\"cnyd893da00a\",\"CameraName\":\"myCam1\",\"Password\":\"1111\"},{\"CameraID\":\"cnyd893da00b\",\"CameraName\":\"myCam2\",\"Password\":\"2222\"},{\"CameraID\":\"cnyd893da00c\",\"CameraName\":\"myCam3\",\"Password\":\"3333\"},{\"CameraID\":\"cnyd893da00d\",\"CameraName\":\"myCam4\",\"Password\":\"4444\"},{\"CameraID\":\"cnyd893da00e\",\"CameraName\":\"myCam5\",\"Password\":\"5555\"},{\"CameraID\":\"cnyd893da00f\",\"CameraName\":\"myCam6\",\"Password\":\"6666\"},{\"CameraID\":\"cnyd893da00g\",\"CameraName\":\"myCam7\",\"Password\":\"7777\"}]";
			JSONArray jArray = new JSONArray(strCloudJson);
			JSONSharedPreferences.saveJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA", jArray);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		
		try {
			JSONArray jArrayNew = new JSONArray();
					
			jArrayNew = JSONSharedPreferences.loadJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA");
			jArrayNew.length();
			Log.i("ModaLog"," jArrayNew.length()= "+jArrayNew.length());
			Log.i("ModaLog"," jArrayNew= "+jArrayNew);
			for(int i = 0; i < jArrayNew.length(); i++){
				Log.i("ModaLog"," jArrayNew[i="+i+"]= "+jArrayNew.get(i));
				Log.i("ModaLog"," jArrayNew[i="+i+"] CameraID= "+jArrayNew.getJSONObject(i).getString("CameraID"));
				Log.i("ModaLog"," jArrayNew[i="+i+"] CameraName= "+jArrayNew.getJSONObject(i).getString("CameraName"));
				Log.i("ModaLog"," jArrayNew[i="+i+"] Password= "+jArrayNew.getJSONObject(i).getString("Password"));
			}
			
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private void SendRawTest() {
		String rawData = "This is a test string for raw data transfer.";

		m_CameraComm.SendRawData(rawData.getBytes(), rawData.length());
	}

	@Override
	public void OnMessageLog(String msg) {
		Log.e("ModaLog", "1 OnMessageLog, msg:" + msg);
	}

	@Override
	public void OnCameraCommEvent(final CameraComm.EventType type, CameraComm sender) {
		Log.d("ModaLog","CameraCloudNScanListActivityWizard <<OnCameraCommEvent>> type:" + type);
		if (type == CameraComm.EventType.et_OnError) {
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (m_CameraComm != null) {
						Log.e("ModaLog","CameraCloudNScanListActivityWizard OnError: " + m_CameraComm.GetErrorMessage());

						if (!m_CameraComm.GetErrorMessage().equals("Cannot get outgoing network information.") && !m_CameraComm.GetErrorMessage().equals("Get camera public IP fail.")) {
							m_Error = true;
						}

						if (mSmartphoneApplication.getIsDebug()) {
							MyToast.makeText(getApplicationContext(), "DEBUG- " + m_CameraComm.GetErrorMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}

		if (type == CameraComm.EventType.et_OnInitiated) {

			Log.e("ModaLog", "CameraCloudNScanListActivityWizard 1 CloudLog, OnCameraCommEvent et_OnInitiated !");
			Log.d("ModaLog", "CameraCloudNScanListActivityWizard 1 OnCameraCommEvent et_OnInitiated, bCheckCloudCameraStatus:" + bCheckCloudCameraStatus + ", statusThread:" + statusThread + ", statusRunnable:" + statusRunnable + ", m_CameraComm:" + m_CameraComm);

			if (statusRunnable == null) {
				Log.e("ModaLog", "CameraCloudNScanListActivityWizard EventType.et_OnInitiated!");
				SetupStatusRunnable();
			}

			if (statusThread == null) {
				if (bCheckCloudCameraStatus == true) {
					statusRunnable.setBreakThread(false);
					statusThread = new Thread(statusRunnable);
					statusThread.start();

				}
			}
			m_Initialized = true; // Initial ok.
		}

		if (type == CameraComm.EventType.et_OnConnect) {

			Log.e("ModaLog", "CameraCloudNScanListActivityWizard OnCameraCommEvent et_OnConnect HTTP session key received");
			m_Connected = true;

			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					Camera camera = new Camera();
					camera.setIp(mCloudCamera.getIP());
					camera.setName(mCloudCamera.getName());
					camera.setWifiID(mCloudCamera.getID());
					camera.setPort(mCloudCamera.getHttpPort());
					camera.setRtspPort(mCloudCamera.getRtspPort());

					String password = camPas;

					mSmartphoneApplication.setFwVersion("666");
					mSmartphoneApplication.setModel("U30");
					mSmartphoneApplication.setPn("A88");
					mSmartphoneApplication.setCameraID(mCloudCamera.getID());
					mSmartphoneApplication.setH264Path(true);
					mSmartphoneApplication.setParentSessionKey(m_CameraComm.m_CameraHTTPSessionKey);
					mSmartphoneApplication.setParentCameraPassword(password);

					mSmartphoneApplication.setCamera(camera);
					mSmartphoneApplication.setSessionKey("");
					mSmartphoneApplication.setCameraPassword(password);

					mSmartphoneApplication.setSessionKey(m_CameraComm.m_CameraHTTPSessionKey);

					ApiConstant.initLinkType(camera.getIp(), camera.getPort(), camera.getRtspPort());
					CameraCloudNScanListActivityWizard.this.SaveCloudCameraToSharedPreference(mCloudCamera.getID(), mCloudCamera.getName(), password, String.valueOf(mSmartphoneApplication.getRememberPassSetting()));

					toPreviewATCCloudHandle();
				}
			});
		}

		if (type == CameraComm.EventType.et_OnStartPreview) {
			m_InPreview = true;
			{
				Uri rtspuri = Uri.parse(m_CameraComm.m_RTSPUrl);
				Log.i("ModaLog", "1 RTSP URL:" + rtspuri);
				Intent intent = new Intent(Intent.ACTION_VIEW, rtspuri);
				startActivity(intent);
			}
		}

		if (type == CameraComm.EventType.et_OnRawData) {
			m_CameraComm.ReadRawData(m_RecevedRawData, 500);
			m_RecevedRawData.toString();
			try {
				new String(m_RecevedRawData, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		if (type == CameraComm.EventType.et_OnDisconnect) {

			Log.e("ModaLog", "1 CloudLog, OnCameraCommEvent et_OnDisconnect !");
		}

		if (type == CameraComm.EventType.et_OnServerDisconnect) {
			Log.e("ModaLog", "1 CloudLog, OnCameraCommEvent et_OnServerDisconnect, release m_CameraComm...");

			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					bCheckCloudCameraStatus = false;
					if (mRefreshATCCloudCameraStatusTask != null) {
						mRefreshATCCloudCameraStatusTask.cancel(true);
						mRefreshATCCloudCameraStatusTask = null;
					}

					if (statusThread != null) {
						statusRunnable.setBreakThread(true);
						statusThread.interrupt();
						statusThread = null;
					}

					if (m_CameraComm != null) {
						m_CameraComm.setEventListener(null);
						m_CameraComm.setMessageLogListener(null);
						m_CameraComm.Disconnect();
						m_CameraComm.ForceRelease();

						m_CameraComm = null;
						mSmartphoneApplication.setCameraComm(m_CameraComm);

					}

					goRefreshATCCloudCameraStatus();
				}
			});
		}

	}

	// Receiver for GCM messages.
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString("message");
			Log.i("ModaLog", "mHandleMessageReceiver, onReceive, msg:" + newMessage);
		}

	};

	boolean SaveCloudCameraToSharedPreference(String CloudCameraID, String CloudCameraName, String Password, String Checked) {
		try {
			JSONArray jArray = null;
			String jArrayPutToStorageID = CloudCameraID;

			if (CloudCameraID.startsWith(getString(R.string.ID_PJ_Prefix))) {
				jArrayPutToStorageID = CloudCameraID.substring((getString(R.string.ID_PJ_Prefix)).length(), CloudCameraID.length()); // 拿掉PJ.
			}

			JSONArray jArray2 = null;
			jArray = new JSONArray();
			jArray = JSONSharedPreferences.loadJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA");
			Log.i("ModaLog", "jArray size: " + (jArray != null ? jArray.length() : 0));

			String strCloudJson = "[{" + "'CameraID':" + JSONObject.quote(jArrayPutToStorageID) + "," + "'CameraName':" + JSONObject.quote(CloudCameraName) + "," + "'Password':" + JSONObject.quote(Password) + "," + "'Checked':" + JSONObject.quote(Checked) + "}]";
			JSONArray jArrayIn = new JSONArray(strCloudJson);

			Log.i("ModaLog", "strCloudJson CameraID: " + jArrayPutToStorageID);
			Log.i("ModaLog", "jArrayIn length: " + jArrayIn.length());

			boolean bFound = false;
			{
				if (jArray != null && jArray.length() != 0) {
					for (int i = 0; i < jArray.length(); i++)
					{
						String CameraID = jArray.getJSONObject(i).getString("CameraID"); // 1相機ID.
						jArray.getJSONObject(i).getString("CameraName"); // 2相機名稱.
						jArray.getJSONObject(i).getString("Password"); // 3相機密碼.

						if (CameraID.equals(jArrayPutToStorageID)) {
							bFound = true;

							jArray2 = remove(i, jArray);
							break;
						}
					}
				}
			}

			if (bFound == true) {
				// Shift the remaining entries one place back so the new entry goes first.
				if (jArray2 != null && jArray2.length() != 0) {
					for (int i = jArray2.length(); i > 0; i--) {
						jArray2.put(i, jArray2.get(i - 1));
					}
				}

				jArray2.put(0, jArrayIn.get(0));

				JSONSharedPreferences.saveJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA", jArray2);
			} else {
				if (jArray != null && jArray.length() != 0) {
					for (int i = jArray.length(); i > 0; i--) {
						jArray.put(i, jArray.get(i - 1));
					}
				}

				jArray.put(0, jArrayIn.get(0));

				JSONSharedPreferences.saveJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA", jArray);
			}

			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	String getCloudCameraPasswordFromSharedPreferenceByID(String CloudCameraID) {
		String retPass = "";
		String thisCloudCameraID = CloudCameraID;

		try {
			JSONArray jArray = null;

			if (CloudCameraID.startsWith(getString(R.string.ID_PJ_Prefix))) {
				thisCloudCameraID = CloudCameraID.substring((getString(R.string.ID_PJ_Prefix)).length(), CloudCameraID.length()); // 拿掉PJ.
			}

			jArray = new JSONArray();
			jArray = JSONSharedPreferences.loadJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA");
			Log.i("ModaLog", "jArray size: " + (jArray != null ? jArray.length() : 0));

			{
				if (jArray != null && jArray.length() != 0) {
					for (int i = 0; i < jArray.length(); i++)
					{
						String CameraID = jArray.getJSONObject(i).getString("CameraID"); // 1相機ID.
						String Password = jArray.getJSONObject(i).getString("Password"); // 3相機密碼.

						if (CameraID.equals(thisCloudCameraID)) {
							retPass = Password;
							return retPass;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return retPass;
		}

		return retPass;
	}

	String getCloudCameraPasswordFromSharedPreferenceByName(String CloudCameraName) {
		String retPass = "";
		String thisCloudCameraName = CloudCameraName;

		try {
			JSONArray jArray = null;

			jArray = new JSONArray();
			jArray = JSONSharedPreferences.loadJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA");
			Log.i("ModaLog", "jArray size: " + (jArray != null ? jArray.length() : 0));

			{
				if (jArray != null && jArray.length() != 0) {
					for (int i = 0; i < jArray.length(); i++)
					{
						String CameraName = jArray.getJSONObject(i).getString("CameraName"); // 2相機名稱.
						String Password = jArray.getJSONObject(i).getString("Password"); // 3相機密碼.

						if (CameraName.equals(thisCloudCameraName)) {
							retPass = Password;
							return retPass;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return retPass;
		}
		return retPass;
	}


	void DoRefreshCloudOrRescanDirect() {
		Log.i("ModaLog","CameraCloudNScanListActivity: DoRefreshCloudOrRescanDirect bGotoCloudPreview:" + bGotoCloudPreview);
		if (bGotoCloudPreview) {
			bGotoCloudPreview = false;
			if (!m_Connecting) {
				if (m_CameraComm != null) {
					m_CameraComm.Disconnect();
				}
				showConnectorLayout();
				goRefreshATCCloudCameraStatus();

				releaseWakeLock();
			}
		} else {
			DoRescan();
			releaseWakeLock();
		}
	}

	private void releaseWakeLock() {
		Log.i("ModaLog", "CameraCloudNScanListActivity: releaseWakeLock");
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	private void checkNotNull(Object reference, String name) {
		if (reference == null) {
			throw new NullPointerException(getString(R.string.error_config, name));
		}
	}

	private boolean bReceiverRegistered = false;

	private void handleGCM() {
		bReceiverRegistered = false;
		mContext = getApplicationContext();
		checkNotNull("YOUR_GCM_SENDER_ID", "SENDER_ID");
		// Make sure the device has the proper dependencies.
		try {
			GCMRegistrar.checkDevice(mContext);
		} catch (Exception e) {
			Log.e("GCMRegistar", "checkDevice exception:" + e);
			return;
		}

		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(mContext);

		registerReceiver(mHandleMessageReceiver, new IntentFilter("com.Jalvotro.smartphone.DISPLAY_MESSAGE"));
		bReceiverRegistered = true;

		final String regId = GCMRegistrar.getRegistrationId(mContext);
		if (regId.equals("")) { // no register yet
			GCMRegistrar.register(mContext, "YOUR_GCM_SENDER_ID");
			String gcmRegID = GCMRegistrar.getRegistrationId(mContext);
			if (gcmRegID.equals("")) {
				Log.i("ModaLog", "register new regId fail");
				mSmartphoneApplication.saveGCMDeviceID("");
			} else {
				Log.i("ModaLog", "new regId:" + gcmRegID);
				mSmartphoneApplication.saveGCMDeviceID(gcmRegID);
			}

		} else { // already register
			Log.i("ModaLog", "old regId:" + regId);

			mSmartphoneApplication.saveGCMDeviceID(regId);
			GCMRegistrar.isRegisteredOnServer(mContext);
		}
	}

	private Process process = null;

	private void saveLogcatToFile() {
		process = mSmartphoneApplication.getLogcatProcess();

		if (process == null) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
			Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
			String str = formatter.format(curDate);
			String fileName = getString(R.string.app_name) + "_" + str + ".log";
			File outputFile = new File(Environment.getExternalStorageDirectory(), fileName);
			Log.d("ModaLog", "logcat file:" + outputFile.getAbsolutePath());

			try {
				ProcessBuilder pb = new ProcessBuilder("logcat", "-v", "threadtime", "-f", outputFile.getAbsolutePath());
				pb.redirectErrorStream(true);

				process = pb.start();
				mSmartphoneApplication.setLogcatProcess(process);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

}
