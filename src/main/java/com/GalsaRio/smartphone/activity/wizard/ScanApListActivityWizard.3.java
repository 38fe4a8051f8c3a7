package com.GalsaRio.smartphone.activity.wizard;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.Jalvotro.smartphone.Adapter.CameraAPAdapter;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraAP;
import com.Jalvotro.smartphone.pojo.CameraStatus;
import com.Jalvotro.smartphone.pojo.ErrorResponse;
import com.Jalvotro.smartphone.pojo.LoginResponse;
import com.Jalvotro.smartphone.rtsp.BusyRunnable;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.CecString;
import com.Jalvotro.smartphone.util.CountryCode;
import com.Jalvotro.smartphone.util.ItemUtil;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.chicony.jalvotro.libraries.CameraComm;
import com.google.android.gcm.GCMRegistrar;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;
import java.util.Timer;

/**
 * Wizard screen that scans camera access points and logs into the chosen camera. onPause stops
 * every timer, task, thread and camera connection it started.
 */
public class ScanApListActivityWizard extends Activity  implements CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener{
		
	private CameraService mCameraService;
	
	private Camera mCamer;
	private boolean bGotoCloudPreview = false;
	private boolean bGotoCloudNGWizard = false;
	private LoginResponse mLoginResponse;
	private BaseResponse mBaseResponse;
    private Timer timerWizardConnected; 
    private boolean cancelCameraThum;
    public static boolean bStopScan = false; 
    
    private static boolean bH264Path = true;
	private Timer timerRefresh;
	private Context mContext;
	private SmartPhoneAsyncTask<Void, Void, Void> mGotoPageViewTask;
	private SmartPhoneAsyncTask<Void, Void, Object> mCheckMobileCountryTask;
	private SmartPhoneAsyncTask<Void, Void, Object> mLoginCameraTask;
	private SmartPhoneAsyncTask<Void, Void, Object> mAutoLoginCameraTask;
	private SmartPhoneAsyncTask<Void, Void, Void> mGetCameraIconTask;
	private SmartPhoneAsyncTask<Void, Void, Void> mRefreshCloudCameraStatusTask;
	private SmartPhoneAsyncTask<Void, String, Void> mRefreshATCCloudCameraStatusTask;
	private SmartPhoneAsyncTask<Void, Void, Object> mATCCloudConnectTask;
	private SmartPhoneAsyncTask<Void, Void, Object> mATCCloudDeleteTask;

	private Dialog dialog;
	private Timer timerScanCameraAp;
	
	private SmartphoneApplication mSmartphoneApplication;
	private List<Camera> mCameraList;
	private List<CameraAP> mCameraAPList;
	private List<Bitmap> mBitmapList;
	private CameraAPAdapter mCameraAPAdapter;
	private ToggleButton mDirectMode;
    private ToggleButton mCloudMode;
    
    private RelativeLayout cameraFinding_layout;
    private RelativeLayout cameraNotFound_layout;
    private WifiReceiver receiverWifi;
    private CameraComm m_CameraComm = null;
    
    private Thread statusThread = null;
    private BusyRunnable statusRunnable = null;
    private boolean bCheckCloudCameraStatus = true;
    private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCheckCameraStatue;
    private Handler myHandlerReleaseWakeLock = new Handler();
    
    private String mPowerFrequencyInMobileLocale = null;
    private boolean bReceiverRegistered = false;
    /**
     * Only logs the "message" extra of each broadcast it receives.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String newMessage = intent.getExtras().getString("message");
    		Log.i("ModaLog", "mHandleMessageReceiver, onReceive, msg:" + newMessage);
    	}
    };
    
    @Override
	protected void onPause() {
		super.onPause();
		Log.i("ModaLog", "ScanApListActivityWizard onPause()");
		// Static, so any scan loop still running from this class sees the stop even after the
		// activity instance changes.
		bStopScan = true;
		// receiverWifi must be registered by the time of the pause. Unregistering a receiver that
		// is not registered throws IllegalArgumentException.
		unregisterReceiver(receiverWifi);
		
		mSmartphoneApplication.setFromCameraScanList2Preview(true);
		mSmartphoneApplication.setFirst2QuadView(true);
		mSmartphoneApplication.setQuadViewCameraList(null);
		bCheckCloudCameraStatus = false;
		if(timerRefresh != null) {
			timerRefresh.cancel();
			timerRefresh = null;
		}
		if (statusThread != null) {
			// statusRunnable is assumed set whenever statusThread is. The thread gets both the
			// break flag and an interrupt.
			statusRunnable.setBreakThread(true);
			statusThread.interrupt(); 
			statusThread = null;
        }
    	if(timerWizardConnected != null){
    		timerWizardConnected.cancel();
    		timerWizardConnected = null;
    	}
    	
	   	if(timerScanCameraAp != null) {
	   		timerScanCameraAp.cancel();
	   		timerScanCameraAp = null;
	   	}
		
		cancelCameraThum = true;
		
		if(mGotoPageViewTask != null) {
			mGotoPageViewTask.cancel(true);
			mGotoPageViewTask = null;
		} 
		if(mCheckMobileCountryTask != null) {
			mCheckMobileCountryTask.cancel(true);
			mCheckMobileCountryTask = null;
		} 
		if(mLoginCameraTask != null){
			mLoginCameraTask.cancel(true);
			mLoginCameraTask = null;
		}
		if(mAutoLoginCameraTask != null){
			mAutoLoginCameraTask.cancel(true);
			mAutoLoginCameraTask = null;
		}
		if(mGetCameraIconTask != null){
			mGetCameraIconTask.cancel(true);
			mGetCameraIconTask = null;
		}
		if(mRefreshCloudCameraStatusTask != null) {
			mRefreshCloudCameraStatusTask.cancel(true);
			mRefreshCloudCameraStatusTask = null;
		}
		
		if(mRefreshATCCloudCameraStatusTask != null) {
			mRefreshATCCloudCameraStatusTask.cancel(true);
			mRefreshATCCloudCameraStatusTask = null;
		}
		if(mATCCloudConnectTask != null) {
			mATCCloudConnectTask.cancel(true);
			mATCCloudConnectTask = null;
		}
		if(mATCCloudDeleteTask != null) {
			mATCCloudDeleteTask.cancel(true);
			mATCCloudDeleteTask = null;
		}
    	if(dialog != null){
    			dialog.dismiss();
    	}
		ItemUtil.closeDialog();
		
		if(mCheckCameraStatue != null) {
			mCheckCameraStatue.cancel(true);
			mCheckCameraStatue = null;
		}
		// Each bitmap is recycled at most once, and null entries are skipped. The list is then
		// emptied so no recycled bitmap is drawn again.
		for(int i = 0 ; i < mBitmapList.size() ; i++) {
			if(mBitmapList.get(i) != null){
				if (!mBitmapList.get(i).isRecycled()) {
					mBitmapList.get(i).recycle();
				}
			}
		}
		mBitmapList.clear();
		
		// Listeners are detached before disconnecting so no camera callbacks reach this paused
		// activity. The application's shared reference is cleared too, so nothing else uses the
		// released object.
		if (m_CameraComm != null) {
        	Log.d("ModaLog", "ScanApListActivityWizard onPause() to release m_CameraComm!!!");
    		m_CameraComm.setEventListener(null);
    		m_CameraComm.setMessageLogListener(null);
        	m_CameraComm.Disconnect();
        	m_CameraComm.ForceRelease();
        	m_CameraComm = null;
        	mSmartphoneApplication.setCameraComm(null);
        }
		mCameraService.clearCameraList();
		mCameraAPList.clear();
		mCameraAPAdapter.notifyDataSetChanged();
        // The wake lock is released one second (1000 ms) after pausing, not immediately.
        myHandlerReleaseWakeLock.postDelayed(mReleaseWakeLockRunnable, 1000L);
        // Only unregister when registration happened. Otherwise unregisterReceiver would throw.
        if(bReceiverRegistered) {
        	unregisterReceiver(mHandleMessageReceiver);
        }
        GCMRegistrar.onDestroy(mContext);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

	/**
	 * Waits six seconds in the background, then only logs when no cameras were found.
	 */
	private void callGotoPageView() {

		mGotoPageViewTask = new SmartPhoneAsyncTask<Void, Void, Void>(this, false) {

			@Override
			protected Void doInBackground(Void params) throws ConnectionException,
			ResponseException, InvalidNetworkException {
				try {
					Thread.sleep(6000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return params;				
			}
			@Override
			protected void doOnSuccess(Void result) {
				if(mCameraList.size() == 0){
					Log.i("CameraCloudNScanListActivity", "mCameraList");					
				}
			}
		};
		mGotoPageViewTask.execute();
	}
		
	
	/**
	 * Acts only in direct mode, and also releases the wake lock. The cloud variant below does not.
	 */
	public void toNotFoundCameraHandle() {
		if(mDirectMode.isChecked()) {
			 cameraFinding_layout.setVisibility(View.GONE);
			 cameraNotFound_layout.setVisibility(View.VISIBLE);
			 Log.i("ModaLog", "CameraCloudNScanListActivity: toNotFoundCameraHandle mDirectMode.isChecked():"+mDirectMode.isChecked());
			 releaseWakeLock();
		}
	}
	

	public void toNotFoundCloudCameraHandle() {
		if(mCloudMode.isChecked()) {
			 cameraFinding_layout.setVisibility(View.GONE);
			 cameraNotFound_layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Turns the device country into a power-frequency string. For example, if getCountryPF returns
	 * "60" the result is "60HZ". A null or empty country, or an unknown code, leaves
	 * mPowerFrequencyInMobileLocale unchanged.
	 */
	public void goCheckMobileCountry()
	{
		mCheckMobileCountryTask = new SmartPhoneAsyncTask<Void, Void, Object>(this,false,false) {
			
			@Override
			protected Object doInBackground(Void params) throws ConnectionException,
			ResponseException, InvalidNetworkException {
				String country = GetMobileCountry();
					
				CountryCode cc = null;
				if(country != null && country.length() > 0)
				{
					String strCountryCodeA2 = country.toUpperCase();
					cc = CountryCode.getCountryCodeA2(strCountryCodeA2);
					if(cc != null)
					{
						// Written on the background thread and read later by the login task, so
						// that task sees a value only if this one finished first.
						mPowerFrequencyInMobileLocale = cc.getCountryPF() + "HZ";
					}
				}
				Log.d("ModaLog", "CameraCloudNScanListActivity onResume, country:"+country+", cc:"+cc
						+", PF:"+mPowerFrequencyInMobileLocale);
				
				return params;
			}
			@Override
			protected boolean handleException(Exception ex) {

				return super.handleException(ex);
			}
			@Override
			protected void doOnSuccess(Object result) {

			}
		};
		mCheckMobileCountryTask.execute();
	};
	
	public void callLoginCameraApi(final Camera camera, final Dialog dialog, final String password) {
		mLoginCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(this,false,false) {

			@Override
			protected Object doInBackground(Void params) throws ConnectionException,
			ResponseException, InvalidNetworkException {
				// Both branches set bH264Path to true before logging in, so the processor and
				// BogoMIPS checks do not change the path used, and the flag stored in the
				// application after login is always true.
				boolean decide = (getAvaiProceNumInfo() < 2) && (getCpuProcessorNumInfo() < 1) && (getCpuBogoMIPSInfo() < 1000);
				if(decide) {
					bH264Path = true;
					mLoginResponse = mCameraService.loginCamera(camera, password, bH264Path);
				}
				else {
					bH264Path = true;
					mLoginResponse = mCameraService.loginCamera(camera, password, bH264Path);
				}

				// An empty session marks a failed login with error code "-10". The OK branch below
				// is reached only when a session string came back.
				if(mLoginResponse.getSession().equals("")){
					ErrorResponse errorResponse = new ErrorResponse();
					errorResponse.setErrorCode("-10");
					// handed back as the task result rather than thrown
					return new ResponseException(errorResponse);
				}
				else if(mLoginResponse.getResultStatus().equals("OK")){
					
					camera.setMode(mLoginResponse.getMode());
					
					// The camera's identity fields and parent credentials are copied into the
					// application only when both firmware version and model are present. Otherwise
					// earlier values stay and are what gets logged below.
					if((mLoginResponse.getFwVer() != null) && (mLoginResponse.getModel() != null)){
						mSmartphoneApplication.setFwVersion(mLoginResponse.getFwVer());
						mSmartphoneApplication.setModel(mLoginResponse.getModel());
						mSmartphoneApplication.setPn(mLoginResponse.getPn());
						mSmartphoneApplication.setCameraID(mLoginResponse.getCameraID());
						mSmartphoneApplication.setCameraName(mLoginResponse.getCameraName());
						mSmartphoneApplication.setMAC(mLoginResponse.getMAC());
						mSmartphoneApplication.setH264Path(bH264Path);
						mSmartphoneApplication.setParentCamera(camera);
						mSmartphoneApplication.setParentSessionKey(mLoginResponse.getSession());
						mSmartphoneApplication.setParentCameraPassword(password);
					}				

					Log.i("ModaLog", "CameraInfo FW Ver >>> " + mSmartphoneApplication.getFwVersion());
				    Log.i("ModaLog", "CameraInfo Model >>> " + mSmartphoneApplication.getModel());
				    Log.i("ModaLog", "CameraInfo Pn >>> " + mSmartphoneApplication.getPn());
				    Log.i("ModaLog", "CameraInfo CameraID >>> " + mSmartphoneApplication.getCameraID());
				    Log.i("ModaLog", "CameraInfo CameraName >>> " + mSmartphoneApplication.getCameraName());
				    Log.i("ModaLog", "CameraInfo MAC >>> " + mSmartphoneApplication.getMAC());
				    Log.i("ModaLog", "CameraInfo AvailableProcessors >>> " + getAvaiProceNumInfo());
				    Log.i("ModaLog", "CameraInfo processornum >>> " + getCpuProcessorNumInfo());
				    Log.i("ModaLog", "CameraInfo CpuBogoMIPS >>> " + getCpuBogoMIPSInfo());
				    Log.i("ModaLog", "CameraInfo H264Path >>> " + mSmartphoneApplication.getH264Path());
				    Log.i("ModaLog", "CameraInfo LoginCamera password >>> ****");
				    Log.i("ModaLog", "CameraInfo LoginCamera Session >>> ****");
				    Log.i("ModaLog", "CameraInfo camera.getMode() >>> " + camera.getMode());
				    Log.i("ModaLog", "CameraInfo Android Os.SDK_INT>>> " + Build.VERSION.SDK_INT);
				    Log.i("ModaLog", "CameraInfo Android Os.RELEASE>>> " + Build.VERSION.RELEASE);
					
					mSmartphoneApplication.setCamera(camera);
					mSmartphoneApplication.getCamera().setMac(mSmartphoneApplication.getMAC());
					mSmartphoneApplication.getCamera().setName(mSmartphoneApplication.getCameraName());
					mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
					mSmartphoneApplication.setCameraPassword(password);
					
					// mCamer must be set before this task runs. Its name is replaced only by a
					// non-empty camera name from the login.
					mCamer.setMac(mSmartphoneApplication.getMAC());
					if((mSmartphoneApplication.getCameraName() != null) && (mSmartphoneApplication.getCameraName().length() > 0))
					{
						mCamer.setName(mSmartphoneApplication.getCameraName());
					}
					SaveCloudCameraToSharedPreference(mSmartphoneApplication.getCameraID(), mCamer.getName(), password);

					// The TV system is pushed only when not heading to cloud preview and
					// goCheckMobileCountry found a frequency. Without one the camera keeps its own
					// setting.
					if(!bGotoCloudPreview && (mPowerFrequencyInMobileLocale != null))
					{
						String strXML = CecString.makeXmlElement("TVSystem", mPowerFrequencyInMobileLocale);
						Log.i("ModaLog", "After Login, set TV system: "+strXML);
						mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);						
					}
				}
				return mLoginResponse;
			}
			@Override
			protected boolean handleException(Exception ex) {
				boolean bHandled = false;
				// For a ResponseException the dialog is closed and false is returned. Only code
				// "-1" shows the incorrect-password alert, whose button reopens the password
				// dialog; other codes show nothing here.
				if(ex instanceof ResponseException){
					dialog.cancel();
					ResponseException rexe = (ResponseException)ex;
					//wrong password
					if(rexe.getErrorResponse().getErrorCode().equals("-1")){

						ItemUtil.showAlert(ScanApListActivityWizard.this, ScanApListActivityWizard.this.getString(R.string.ID_IncorrectPassword), 
								new View.OnClickListener(){

									@Override
									public void onClick(View v) {
										showPassWordDialog();								
									}
								});
					}

				}else{
					Log.e("ModaLog", "CameraCloudNScanListActivity: callLoginCameraApi ex:"+ex);
					DoRefreshCloudOrRescanDirect();
					bHandled = super.handleException(ex);
				}
				return  bHandled;
			}
			@Override
			protected void doOnSuccess(Object result) {
				LoginResponse loginResponse = (LoginResponse) result;
				if(loginResponse.getResultStatus().equals("OK"))
				{
					Log.d("ModaLog", "CameraCloudNScanListActivityWizard callLoginCameraApi bGotoCloudPreview:"+bGotoCloudPreview+",bGotoCloudNGWizard:"+bGotoCloudNGWizard);
					dialog.cancel();
					String strCameraName = mSmartphoneApplication.getCameraName();
					// The password is saved under the camera name only when it differs from the
					// stored one.
					if(!mSmartphoneApplication.getCameraPassword(strCameraName).equals(password))
					{
						mSmartphoneApplication.saveCameraPassword(password,strCameraName);
					}
					mCameraService.clearCameraList();

					// Cloud preview takes priority over the NG wizard, and the wizard preview is
					// the fallback. Each flag is cleared before navigating, so it applies to one
					// login only.
					if(bGotoCloudPreview)
					{
						bGotoCloudPreview = false;
						toPreviewATCCloudHandle();
					}
					else if(bGotoCloudNGWizard)
					{
						bGotoCloudNGWizard = false;
						toGoCloudNGWizardHandle();
					}
					else
						toPreviewWizardHandle();					
				}else{
					MyToast.makeText(ScanApListActivityWizard.this, ScanApListActivityWizard.this.getString(R.string.ID_ConnectCameraFail), 0).show();
					DoRefreshCloudOrRescanDirect();
				}

			}

			// Network and connection failures delivered as the result also trigger a rescan, after
			// the base class's handling.
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if(result instanceof InvalidNetworkException
						|| result instanceof ConnectionException) {
					DoRefreshCloudOrRescanDirect();
				}
			}
			

		};
		mLoginCameraTask.execute();
				
	}
	
	
}
