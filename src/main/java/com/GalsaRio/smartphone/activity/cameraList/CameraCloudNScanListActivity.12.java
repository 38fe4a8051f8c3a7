package com.GalsaRio.smartphone.activity.cameraList;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.wifi.ScanResult;
import android.os.Environment;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.setup.AddCloudCameraActivity;
import com.GalsaRio.smartphone.activity.wizard.WizardHomePageActivity;
import com.Jalvotro.smartphone.Adapter.CameraAdapter;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.pojo.CloudCamera;
import com.Jalvotro.smartphone.rtsp.BusyRunnable;
import com.Jalvotro.smartphone.util.DataUtil;
import com.Jalvotro.smartphone.util.JSONSharedPreferences;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.WifiConnect;
import com.chicony.jalvotro.libraries.CameraComm;
import com.google.android.gcm.GCMRegistrar;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CameraCloudNScanListActivity extends Activity implements
		CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener {

	private SmartphoneApplication	mSmartphoneApplication;

	private static int				statusBarHeight;
	private static PowerManager.WakeLock	wakeLock;

	private List<CloudCamera>		mCloudCameraListTmp2;
	private List<CloudCamera>		mCloudCameraListTmp;

	private Context					mContext;
	private boolean					bGotoCloudPreview	= false;
	private Dialog					dialog;
	private boolean					bFirstGetDialogLocation	= false;
	private InputMethodManager			imm;
	private CameraAdapter			mCameraAdapter;
	List<ScanResult>				scanResult;
	private CameraComm				m_CameraComm		= null;
	private boolean					m_Connecting		= false;
	private Process					process				= null;
	public static String				Global_CloudCameraPassword	= "";
	/**
	 * 相機狀態 Polling 的執行緒物件
	 */
	private BusyRunnable			statusRunnable		= null;

	private boolean					bReceiverRegistered		= false;

	private int						mDialogY_Pos;

	/**
	 * Returns the "Checked" value of the stored camera whose CameraID equals id, with the project
	 * prefix removed. The first match wins. It returns "" when nothing matches or on a JSON error.
	 */
	String getCloudCameraCheckedStatusFromSharedPreferenceByID( String id ) {
		String				retCheckStatus	= "";

		String			thisId	= id;

		try {
			if ( id.startsWith(getString(R.string.ID_PJ_Prefix)) ) {
				thisId	= id.substring(getString(R.string.ID_PJ_Prefix).length(), id.length());
			} // if
			JSONArray			jArray	= new JSONArray();

			jArray	= JSONSharedPreferences.loadJSONArray(this , "SMARTPHNOE_" , "CLOUDCAMERA");
			Log.i("ModaLog", "jArray: " + jArray);
			if ( jArray != null && jArray.length() != 0 ) {
				for ( int i = 0 ; i < jArray.length() ; i++ ) {
					String		Id = jArray.getJSONObject(i).getString("CameraID");
					// An entry with no CameraID, Password or Checked key throws, which ends the
					// search and yields "".
					jArray.getJSONObject(i).getString("Password");
					String		CheckStatus	= jArray.getJSONObject(i).getString("Checked");

					if ( Id.equals(thisId) == true ) {
						retCheckStatus	= CheckStatus;
						break;
					} // if
				} // for
			} // if
		} // try
		catch ( JSONException e ) {
			e.printStackTrace();
		} // catch

		return retCheckStatus;

	} // getCloudCameraCheckedStatusFromSharedPreferenceByID

	/**
	 * Same lookup as by ID, but matched on the exact CameraName with no prefix handling.
	 */
	String getCloudCameraCheckedStatusFromSharedPreferenceByName( String name ) {
		String				retCheckStatus	= "";

		String			thisName	= name;

		try {
			JSONArray			jArray	= new JSONArray();

			jArray	= JSONSharedPreferences.loadJSONArray(this , "SMARTPHNOE_" , "CLOUDCAMERA");
			Log.i("ModaLog", "jArray: " + jArray);
			if ( jArray != null && jArray.length() != 0 ) {
				for ( int i = 0 ; i < jArray.length() ; i++ ) {
					String		Name	= jArray.getJSONObject(i).getString("CameraName");
					jArray.getJSONObject(i).getString("Password");
					String		CheckStatus	= jArray.getJSONObject(i).getString("Checked");

					if ( Name.equals(thisName) == true ) {
						retCheckStatus	= CheckStatus;
						break;
					} // if
				} // for
			} // if
		} // try
		catch ( JSONException e ) {
			e.printStackTrace();
		} // catch

		return retCheckStatus;

	} // getCloudCameraCheckedStatusFromSharedPreferenceByName

	/**
	 * A pending cloud preview is handled once and the flag is cleared. While connecting, no
	 * refresh is done and the wake lock stays held.
	 */
	void DoRefreshCloudOrRescanDirect () {
		Log.i("ModaLog", "CameraCloudNScanListActivity: DoRefreshCloudOrRescanDirect bGotoCloudPreview:" + bGotoCloudPreview);

		if ( bGotoCloudPreview == true ) {
			bGotoCloudPreview	= false;
			if ( m_Connecting == false ) {
				showConnectorLayout();
				goRefreshATCCloudCameraStatus();
				releaseWakeLock();
			} // if
		} // if
		else {
			DoRescan();
			releaseWakeLock();
		} // else
	} // DoRefreshCloudOrRescanDirect


/**
 * isHeld is checked because releasing a lock that is not held throws. The lock is static, so all
 * instances share it.
 */
private void releaseWakeLock() {
	Log.i("ModaLog", "CameraCloudNScanListActivity: releaseWakeLock");
	if ( wakeLock != null && wakeLock.isHeld() == true ) {
		wakeLock.release();
	} // if
} // releaseWakeLock

	/**
	 * Checks whether the object is not {@code null}.
	 * 
	 * @param reference
	 *            the object to check
	 * @param name
	 *            the name to be displayed in an error message if the object is {@code null}.
	 * @throws NullPointerException
	 *             if the object is {@code null}.
	 */
	private void checkNotNull( Object reference , String name ) {
		if ( reference == null ) {
			throw new NullPointerException(getString(R.string.error_config , name));
		} // if
	} // checkNotNull

	private CloudCamera mCloudCamera;

	 public void toWizardGuideHandle()
	 {
	      Intent in = new Intent();
	      in.putExtra( "FROM" , "CameraCloudNScanListActivity.java" );
	      in.setClass(this , WizardHomePageActivity.class);
	      startActivity( in );
	      finish();
	 } // void


	    public void toAddCloudCameraHandle()
	    {
	      Intent in = new Intent();
	      in.setClass(this , AddCloudCameraActivity.class);
	      startActivityForResult( in , 100);
	    } // void

/** Handling GCM */
private void handleGCM () {
	// Reset first, so a failed device check leaves the receiver marked unregistered.
	bReceiverRegistered	= false;
	mContext	= getApplicationContext();

	checkNotNull("YOUR_GCM_SENDER_ID", "SENDER_ID");
	try {
		GCMRegistrar.checkDevice(mContext);
	} // try
	catch ( Exception e ) {
		Log.e("GCMRegistar", "checkDevice exception:" + e);
		// The receiver is never registered on this path.
		return;
	} // catch
	GCMRegistrar.checkManifest(mContext);

	registerReceiver(mHandleMessageReceiver , new IntentFilter("com.Jalvotro.smartphone.DISPLAY_MESSAGE"));
	bReceiverRegistered = true;

	final String regId = GCMRegistrar.getRegistrationId(mContext);
	if ( regId.equals("") ) {
		// register only starts registration. The ID read straight after may still be empty, and in
		// that case "" is saved.
		GCMRegistrar.register(mContext, "YOUR_GCM_SENDER_ID");

		String newRegId = GCMRegistrar.getRegistrationId(mContext);
		if ( newRegId.equals("") ) {
			Log.i("ModaLog", "register new regId fail");
			mSmartphoneApplication.saveGCMDeviceID("");
		} // if
		else {
			Log.i("ModaLog", "new regId:" + newRegId);
			mSmartphoneApplication.saveGCMDeviceID(newRegId);
		} // else
	} // if
	else {
		Log.i("ModaLog", "old regId:" + regId);
		mSmartphoneApplication.saveGCMDeviceID(regId);
		GCMRegistrar.isRegisteredOnServer(mContext);
	} // else
} // handleGCM

	private void saveLogcatToFile( ) {
		// The logcat process is kept by the application, so only one runs per app process. A new
		// one starts only when none is stored.
		process = mSmartphoneApplication.getLogcatProcess();
		if ( process == null ) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
			Date curDate = new Date(System.currentTimeMillis()); // 獲取當前時間
			String str = formatter.format(curDate);

			// Named <app name>_<yyyy-MM-dd_HHmmss>.log in external storage.
			String fileName = getString(R.string.app_name) + "_" + str + ".log";
			File outputFile = new File(Environment.getExternalStorageDirectory(), fileName);
			Log.d("ModaLog", "logcat file:" + outputFile.getAbsolutePath());
			try {
				ProcessBuilder pb = new ProcessBuilder(new String[] {
						"logcat", "-v", "threadtime", "-f", outputFile.getAbsolutePath()
				});
				pb.redirectErrorStream(true);
				process = pb.start();
				mSmartphoneApplication.setLogcatProcess(process);
			} // try
			catch ( IOException e ) {
				// On failure, process stays null and the next call tries again.
				e.printStackTrace();
			} // catch
		} // if
	} // saveLogcatToFile

	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive( Context context , Intent intent ) {
			// The broadcast must carry extras. If the "message" key is missing, the value is null.
			String newMessage = intent.getExtras().getString("message");

			Log.i("ModaLog", "mHandleMessageReceiver, onReceive, msg:" + newMessage);
		} // onReceive
	}; // BroadcastReceiver

	void SetupStatusRunnable() {
		// Polls the cloud status of every stored camera. It does nothing until m_CameraComm is
		// set.
		statusRunnable	= new BusyRunnable(10000) {
			@Override
			protected void runLoop() throws InterruptedException {

				if ( m_CameraComm == null ) {
					return;
				}
				String	cameraID[]		= { "" , "" , "" , "" , "" , "" , "" , "" , "" , "" };
				String	cameraStatus[]	= new String[10];
				try {
					JSONArray			jArray	= new JSONArray();

					jArray	= JSONSharedPreferences.loadJSONArray(CameraCloudNScanListActivity.this , "SMARTPHNOE_" , "CLOUDCAMERA");
					 Log.i("ModaLog", "statusRunnable, jArray: " + jArray);

					if ( jArray != null && jArray.length() != 0 ) {
						mCloudCameraListTmp2.clear();
						for ( int i = 0 ; i < jArray.length() ; i++ ) {
							String				id	= jArray.getJSONObject(i).getString("CameraID");
							String				name	= jArray.getJSONObject(i).getString("CameraName");
							String				pass	= jArray.getJSONObject(i).getString("Password");
							CloudCamera			cam1	= new CloudCamera();

							cam1.setID(id);
							cam1.setName(name);
							cam1.setPass(pass);
							cam1.setIP("127.0.0.1");
							cam1.setHttpPort("8080");
							cam1.setRtspPort("8554");
							cam1.setStatus(Constants.CLOUD_CAMERA_STATUS.UNKNOWN);
							mCloudCameraListTmp2.add(cam1);
						} // for
						Log.i("SeanLog", "Sean statusRunnable, jArray len: " + jArray.length());
						// Query the status in batches of up to 10 cameras
						for ( int i = 0 ; i < jArray.length() ; i++ ) {
							// Stored IDs lack the project prefix, so the query form is "C", then
							// the prefix, then the stored ID.
							String				id	= "C" + getString(R.string.ID_PJ_Prefix) + jArray.getJSONObject(i).getString("CameraID");

							cameraID[i % 10]	= id;
							if ( (i % 10) == 9 || i == (jArray.length() - 1) ) {
								for ( int j = (i % 10) + 1 ; j < 10 ; j++ ) {
									cameraID[j]	= "";
								} // for

								try {
									if ( m_CameraComm != null && m_CameraComm.GetCamerasStatus(cameraStatus , cameraID) == true ) {
										// Only the filled slots are read back. List index is i -
										// (i % 10) + j; for i = 22 and j = 1 this is 21. Each
										// filled slot must get a non-null status. Anything other
										// than "online" counts as OFFLINE.
										for ( int j = 0 ; j <= (i % 10) ; j++ ) {
											Log.i("ModaLog", "camera[" + j + "]:" + cameraID[j] + ", status:" + cameraStatus[j]);
											Constants.CLOUD_CAMERA_STATUS status	= cameraStatus[j].equals("online") ? Constants.CLOUD_CAMERA_STATUS.ONLINE : Constants.CLOUD_CAMERA_STATUS.OFFLINE;
											// If GetCamerasStatus returns false, that whole batch
											// keeps UNKNOWN and is left out of mCloudCameraListTmp
											// below.
											mCloudCameraListTmp2.get(i - (i % 10) + j).setStatus(status);
										} // for j
									} // if camera comm
								} // try
								catch ( InterruptedException e ) {
									e.printStackTrace();
									// Rethrown so an interrupt ends the polling loop instead of
									// being swallowed.
									throw e;
								} // catch
							} // if
						} // for

						// Rebuilt as all ONLINE cameras, then all OFFLINE ones, each group in
						// stored order.
						mCloudCameraListTmp.clear();

						for ( int i = 0 ; i < jArray.length() ; i++ ) {
							if ( mCloudCameraListTmp2.get(i).getStatus() == Constants.CLOUD_CAMERA_STATUS.ONLINE ) {
								mCloudCameraListTmp.add(mCloudCameraListTmp2.get(i));
							} // if
						} // for

						for ( int i = 0 ; i < jArray.length() ; i++ ) {
							if ( mCloudCameraListTmp2.get(i).getStatus() == Constants.CLOUD_CAMERA_STATUS.OFFLINE ) {
								mCloudCameraListTmp.add(mCloudCameraListTmp2.get(i));
							} // if
						} // for

						if ( m_CameraComm != null ) {
								// Scheduled only after both lists are rebuilt. With no stored
								// cameras nothing is cleared or scheduled, and the lists keep
								// their previous contents.
								setTimerTask(100 , 100);
						} // if
					} // if
				} // try
				catch ( JSONException e ) {
					throw new RuntimeException(e);
				} // catch
			} // runLoop
		}; // new
	} // SetupStatusRunnable

	private boolean isTestDateLimited() {
		boolean bIsLimited = true;

		Calendar		c	= Calendar.getInstance();
		int mYear	= c.get(Calendar.YEAR);
		int mMonth	= c.get(Calendar.MONTH);
		int	mDay	= c.get(Calendar.DATE);

		if ( mYear < 2014 || (mYear == 2014 && mMonth < 4 && mDay < 30) ) {
			Log.i("ModaLog", "isTestDateLimited, " + mYear + " " + mMonth + " " + mDay + " return true");
			bIsLimited	= false;
		} // if
		else {
			Log.i("ModaLog", "isTestDateLimited, " + mYear + " " + mMonth + " " + mDay + " return false");
		} // else

		return bIsLimited;
	} // isTestDateLimited


    public  WifiConnect.WifiCipherType checkWifiCipherType (String ssid ) {
        WifiConnect.WifiCipherType retType;

        // The first scan entry with a matching SSID decides the result. With no match the result
        // is NOPASS. scanResult must be non-null. The result is also stored in the application as
        // the wizard AP cipher.
        for (int i = 0; i < scanResult.size(); i++) {
            if (ssid.equals(scanResult.get(i).SSID) ) {
	    		Log.d("ModaLog", "CameraCloudNScanListActivity : checkWifiCipherType ssid:" + ssid + ",scanResult.get(" + i + "):" + scanResult.get(i));
                // WEP is tested first. WPA2 must be tested before WPA, because a WPA2 capability
                // string also contains "WPA".
                if (scanResult.get(i).capabilities.contains("WEP")) {
                    Log.d("ModaLog", "CameraCloudNScanListActivity : checkWifiCipherType return WifiCipherType.WIFICIPHER_WEP");
                    mSmartphoneApplication.setWizardApCipherType( WifiConnect.WifiCipherType.WIFICIPHER_WEP );
                    retType = WifiConnect.WifiCipherType.WIFICIPHER_WEP;
                } else if (scanResult.get(i).capabilities.contains("WPA2")) {
                    Log.d("ModaLog", "CameraCloudNScanListActivity : checkWifiCipherType return WifiCipherType.WIFICIPHER_WPA2");
                    mSmartphoneApplication.setWizardApCipherType ( WifiConnect.WifiCipherType.WIFICIPHER_WPA2);
                    retType = WifiConnect.WifiCipherType.WIFICIPHER_WPA2;
                } else if (scanResult.get(i).capabilities.contains("WPA")) {
                    Log.d("ModaLog", "CameraCloudNScanListActivity : checkWifiCipherType return WifiCipherType.WIFICIPHER_WPA");
                    mSmartphoneApplication.setWizardApCipherType ( WifiConnect.WifiCipherType.WIFICIPHER_WPA);
                    retType = WifiConnect.WifiCipherType.WIFICIPHER_WPA;
                } else {
                    Log.d("ModaLog", "CameraCloudNScanListActivity : checkWifiCipherType return WifiCipherType.WIFICIPHER_NOPASS");
                    mSmartphoneApplication.setWizardApCipherType ( WifiConnect.WifiCipherType.WIFICIPHER_NOPASS );
                    retType = WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
                }
                return retType;
            }
        }
        Log.d("ModaLog", "CameraCloudNScanListActivity : checkWifiCipherType return WifiCipherType.WIFICIPHER_NOPASS");
        mSmartphoneApplication.setWizardApCipherType ( WifiConnect.WifiCipherType.WIFICIPHER_NOPASS );
        retType = WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;

        return retType;
    } // checkWifiCipherType

	/**
	 * Asks for the password of the cloud camera at position and connects with it on OK.
	 */
	private void showPassWord4ConnectCloudLoginDialog(final int position) {

		Log.d("ModaLog", "CameraCloudNScanListActivity showPassWord4ConnectCloudLoginDialog position:" + position);

		dialog = new Dialog(CameraCloudNScanListActivity.this);
		final Window dialogWindow = dialog.getWindow();
		dialogWindow.getAttributes();

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.item_login_dialog_addcheck);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		CheckedTextView checktextView = (CheckedTextView)dialog.findViewById(R.id.item_login_dialog_Check);
		ViewTreeObserver vto = dialogWindow.getDecorView().getViewTreeObserver();

		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Removed at once so the position is applied only once per dialog.
				dialogWindow.getDecorView().getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);

				// The field belongs to the activity, so the decor Y measured on the first dialog
				// is reused for every later dialog.
				if ( bFirstGetDialogLocation == false ) {
					int[] loc = new int[2];
					dialogWindow.getDecorView().getLocationOnScreen(loc);
					int y = loc[1];
					mDialogY_Pos = y;
					bFirstGetDialogLocation	= true;
				} // if

				Log.d("ModaLog", "dialog observer getHomePageTopItemHeight():" + getHomePageTopItemHeight() + ", mDialogY_Pos:" + mDialogY_Pos);

				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				dialogWindow.setGravity(Gravity.CENTER);
				// The dialog is 260 dp wide, converted to pixels for this screen.
				lp.width = (int) DataUtil.dip2px(CameraCloudNScanListActivity.this, 260);

				// With CENTER gravity, lp.y is an offset from the centred spot. It is set so the
				// dialog sits below the home page top item and status bar.
				lp.y = getHomePageTopItemHeight() - mDialogY_Pos	+ statusBarHeight;

				dialogWindow.setAttributes(lp);
				Log.d("ModaLog", "dialog observer statusBarHeight:" + statusBarHeight + ", lp.y:" + lp.y);
			}
		});

		dialog.setCancelable(false);

		dialog.show();

		TextView mtitle = (TextView) dialog.findViewById(R.id.item_login_dialog_title);
		// mCloudCamera must be set before this dialog is opened.
		mtitle.setText(mCloudCamera.getName());
		Log.d("ModaLog", "CameraCloudNScanListActivity showPassWord4ConnectCloudLoginDialog mCloudCamera.getID():" + mCloudCamera.getID() + ",mCloudCamera:" + mCloudCamera);

		Button cancel_btn = (Button) dialog.findViewById( R.id.item_login_dialog_cancel );
		Button ok_btn = (Button) dialog.findViewById( R.id.item_login_dialog_ok );

		final EditText password_input_et = (EditText) dialog.findViewById( R.id.item_login_dialog_password_input );

		checktextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				((CheckedTextView)v).toggle(); /* Change the remember-password checked status */
				((CheckedTextView)v).isChecked();
				mSmartphoneApplication.setRememberPassSetting(((CheckedTextView)v).isChecked());
				Log.d("ModaLog", "CameraCloudNScanListActivity showPassWord4ConnectCloudLoginDialog isChecked:" + ((CheckedTextView)v).isChecked() + ",getRememberPassSetting:" + mSmartphoneApplication.getRememberPassSetting());
			} // onClick

		}); // OnClickListener

		password_input_et.setTypeface(Typeface.SERIF);
		password_input_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange( View v , boolean hasFocus ) {

				if ( hasFocus ) {
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				} // if
			} // onFocusChange
		}); // setOnFocusChangeListener

		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				dialog.dismiss();

				// -1 clears the list selection. Remember-password is reset because the login was
				// abandoned.
				mCameraAdapter.setSelectIndex(-1);
				mCameraAdapter.notifyDataSetChanged();
				DoRefreshCloudOrRescanDirect();
				mSmartphoneApplication.setRememberPassSetting(false);
			} // onClick

		}); // OnClickListener


			ok_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick( View v ) {
					dialog.dismiss();
					// Holds the last trimmed password entered.
					Global_CloudCameraPassword = password_input_et.getText().toString().trim();

					// The keyboard is hidden even when the dialog is about to be reopened.
					imm.hideSoftInputFromWindow(password_input_et.getWindowToken(), 0);

					// Accepted passwords, after trimming, are 8 to 32 characters. Otherwise the
					// dialog is shown again for the same position, with a new dialog and an empty
					// field.
					if ( Global_CloudCameraPassword.length() < 8 || Global_CloudCameraPassword.toString().length() > 32 ) {
						Toast.makeText(CameraCloudNScanListActivity.this, CameraCloudNScanListActivity.this.getString(R.string.ID_PasswordLength8to63), Toast.LENGTH_LONG).show();
						showPassWord4ConnectCloudLoginDialog(position);
					} // if
					else {
						goATCCloudConnect(position, Global_CloudCameraPassword);
					} // else
				} // onClick
			});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey( DialogInterface dialog , int keyCode , KeyEvent event ) {

				// Back is consumed. With setCancelable(false), only the buttons close this dialog.
				if ( keyCode == KeyEvent.KEYCODE_BACK ) { // 攔截返回鍵
					return true;
				} // if
				else {
					return false;
				}
			}
		});

	} // showPassWord4ConnectCloudLoginDialog

} // class CameraCloudNScanListActivity
