package com.GalsaRio.smartphone.activity.cameraList;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.PhoneMainActivity;
import com.GalsaRio.smartphone.activity.preview.PreviewATCCloudActivity;
import com.GalsaRio.smartphone.activity.wizard.Preview8ActivityWizard;
import com.Jalvotro.smartphone.Adapter.CameraAdapter;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CloudCamera;
import com.Jalvotro.smartphone.rtsp.BusyRunnable;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.DataUtil;
import com.Jalvotro.smartphone.util.JSONSharedPreferences;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.SmartPhoneRunnable;
import com.Jalvotro.smartphone.util.SmartphoneUtil;
import com.chicony.jalvotro.libraries.CameraComm;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists cloud cameras and locally scanned cameras. It connects to cloud cameras through CameraComm
 * and hands off to preview, wizard or not-found screens. Scanning stops as soon as a local camera
 * shows up.
 */
public class CameraCloudNScanListActivity extends Activity implements CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener{
	private static WifiManager wifiManager;
	private WifiInfo wifiInfo;
	
	
	private SmartPhoneRunnable refreshCameraListRunnable;
	private SmartPhoneRunnable receiveCameraListRunnable;
	private SmartPhoneAsyncTask<Void, Void, Void> mGetCameraIconTask;
	private SmartPhoneAsyncTask<Void, String, Void> mRefreshATCCloudCameraStatusTask;
	
	
	private Camera mCamer;
	private boolean cancelCameraThum;
	
	private List<Camera> mCameraList;
	private CameraAdapter mCameraAdapter;
	private CameraService mCameraService;
	private SmartPhoneAsyncTask<Void, Void, Object> mATCCloudConnectTask;
	private SmartPhoneAsyncTask<Void, Void, Object> mATCCloudDeleteTask;
	private List<CloudCamera> mCloudCameraList;
	CameraComm.CameraStatus atcCameraStatus;
	
	private SmartphoneApplication mSmartphoneApplication;
	private CameraComm m_CameraComm = null;
  private boolean m_Error = false;
  private boolean m_Connected = false;
  private Thread statusThread = null;
  private BusyRunnable statusRunnable = null;
  private boolean bConnectCameraTimeout = false;
  private boolean bConnectCameraWrongPassword = false;
  private boolean bCheckCloudCameraStatus = true;
  private int idxCurrentViewer = -1;
  private String camPas = "";
  long atcGetCameraCurrectStateTime = 0;
  private Dialog dialog;
 
    /**
     * Connects to cloud camera idx in the background. The result is true when connected. It is
     * null on failure, and the reason is left in atcCameraStatus, bConnectCameraTimeout or
     * bConnectCameraWrongPassword for doOnSuccess to read.
     */
    public void goATCCloudConnect(final int idx, final String password){
    	mATCCloudConnectTask = new SmartPhoneAsyncTask<Void, Void, Object>(this,false)
    	{
	    	@Override
	    	protected Object doInBackground(Void params) throws ConnectionException, 
	    	ResponseException, InvalidNetworkException 
	    	{    
	    		String u_domain = "@xmpp-server1";
	            String s = "relay1.example";  
	            // The viewer id is "V" + prefix + ID + u_domain and the camera id is "C" + prefix
	            // + ID. With prefix P and ID 123 they are "VP123@xmpp-server1" and "CP123".
	            String u = "V" + getString(R.string.ID_PJ_Prefix) + mCloudCameraList.get(idx).getID();
	            String camId = "C" + getString(R.string.ID_PJ_Prefix) + mCloudCameraList.get(idx).getID();
	            u = u + u_domain;
	            Log.i("ModaLog", "CloudLog, goATCCloudConnect, u:"+u+", s:"+ s);
	            camPas = password;
	            int nClientPortsBegin = DataUtil.randomPort();
	            mSmartphoneApplication.setRtpPort(nClientPortsBegin);
				// Reserves four consecutive ports from a random base, e.g. 5000 gives 5000, 5001,
				// 5002 and 5003.
				m_CameraComm.SetPlayerPorts(nClientPortsBegin, nClientPortsBegin + 1, nClientPortsBegin + 2, nClientPortsBegin + 3);
				m_CameraComm.m_LinkedCameraId = camId;	
	    		// The connection is unpaired unless "C" plus the pairing user id, taken between
	    		// index 1 and the first '@', matches camId ignoring case. The user id must contain
	    		// '@' after index 1, or substring throws.
	    		m_CameraComm.m_UnpairedConnection = ("C" + m_CameraComm.m_PairingServiceUserId.substring(1,m_CameraComm.m_PairingServiceUserId.indexOf("@"))).equalsIgnoreCase(camId) == false;
	    		Log.i("ModaLog", "CloudLog, Unpaired:"+m_CameraComm.m_UnpairedConnection + ", camId:" + camId + ", userId:C" + m_CameraComm.m_PairingServiceUserId.substring(1,m_CameraComm.m_PairingServiceUserId.indexOf("@")));
	    		
	    		// Flags are cleared before Connect because the CameraComm callbacks set
	    		// m_Connected or m_Error while the loop below polls them.
	    		idxCurrentViewer = idx;	    		
	    		m_Error = false;
	    		m_Connected = false;
	    		bConnectCameraTimeout = false;
	    		bConnectCameraWrongPassword = false;
	    		m_CameraComm.Connect("dainty", camPas);
	    		// Wait for the connect callback: up to 40 checks, 3 seconds apart
	    		int q = 0;
	    		// Waits at most about 120 seconds (40 × 3 s) and stops early as soon as either
	    		// flag is set.
	    		while(q < 40 && m_Connected == false && m_Error == false){
	    			Log.i("ModaLog", "goATCCloudConnect, m_Connected: "+m_Connected);
	    			try {
	    				Thread.sleep(3*1000);
	    			}
	    			catch(InterruptedException e) {
	    				Log.d("ModaLog", "goATCCloudConnect, m_Connected: "+m_Connected+", InterruptedException");
	    				
	    				e.printStackTrace();
	    				// false is not null, so doOnSuccess treats an interrupted wait like a
	    				// successful connect.
	    				return false;
	    			}
	    			q++;
	    		}
	    		
	    		// m_Error is checked first, so an error wins even if m_Connected was also set.
	    		if(m_Error == true) {
	    			Log.e("ModaLog","goATCCloudConnect, Connect m_Error : "+m_CameraComm.GetErrorMessage());
	    			// The reason is matched on the exact message text. Any other wording sets no
	    			// flag and ends in a plain status refresh.
	    			bConnectCameraTimeout = m_CameraComm.GetErrorMessage().equals("Connect camera timeout.");
	    			bConnectCameraWrongPassword = m_CameraComm.GetErrorMessage().equals("Account or password is wrong.");
	    			if(m_CameraComm.GetErrorMessage().equals("Camera is busy.")){
	    				atcCameraStatus = CameraComm.CameraStatus.cs_InUsing;
		    		}
	    			return null;
	    		}
	    		else if(m_Connected == false)
	    		{
	    			Log.e("ModaLog","goATCCloudConnect, Connect m_Connected: "+m_Connected);
	    			atcCameraStatus = CameraComm.CameraStatus.cs_NotResponsed;
	    			// Listeners are detached before ForceRelease so no further callbacks reach
	    			// this activity. The application's reference is cleared too, so the next
	    			// connect needs a new CameraComm.
	    			if(null != m_CameraComm)
			    	{
	    				m_CameraComm.setEventListener(null);
			    		m_CameraComm.setMessageLogListener(null);
			    		m_CameraComm.ForceRelease();
			    		m_CameraComm = null;
		    			mSmartphoneApplication.setCameraComm(m_CameraComm);
			    	}
	    			return null;
	    		}
	    		return true;
	    	}    	
	    	@Override
	    	protected boolean handleException(Exception ex){
	    		Log.i("ModaLog", "CameraCloudNScanListActivity goATCCloudConnect, handleException, ex:"+ex);
	    		// The wake lock is released here because doOnSuccess does not run after an
	    		// exception.
	    		releaseWakeLock();
				return super.handleException(ex);
	    	}
	    	@Override
	    	protected void doOnSuccess(Object result) {
	    		Log.i("ModaLog", "CameraCloudNScanListActivity goATCCloudConnect, doOnSuccess, result:"+result+" ("+atcGetCameraCurrectStateTime+"ms)");
		    	
	    		// A null result means failure. Only the first matching reason is reported.
	    		if (result == null){
			    	if (atcCameraStatus == CameraComm.CameraStatus.cs_InUsing){
			    		Log.e("ModaLog","goATCCloudConnect cs_InUsing ! "+getResources().getString(R.string.ID_CameraOccupied));
			    		if(mSmartphoneApplication.getIsDebug() == true){
			    			MyToast.makeText(getApplicationContext(), "DEBUG- "+getResources().getString(R.string.ID_CameraOccupied)+" ("+atcGetCameraCurrectStateTime+"ms)", Toast.LENGTH_SHORT).show();
			    		}else{
			    			MyToast.makeText(getApplicationContext(), getResources().getString(R.string.ID_CameraOccupied), Toast.LENGTH_SHORT).show();
			    		}
			    		Log.i("ModaLog", "CameraCloudNScanListActivity goATCCloudConnect atcCameraStatus:"+atcCameraStatus);
			    		releaseWakeLock();
			    	}
			    	else if (atcCameraStatus == CameraComm.CameraStatus.cs_NotResponsed){
			    		Log.e("ModaLog","goATCCloudConnect cs_NotResponsed ! "+getResources().getString(R.string.ID_CameraOccupied));
			    		if(mSmartphoneApplication.getIsDebug() == true){
			    			MyToast.makeText(getApplicationContext(), "DEBUG- Cannot connect to camera ! ("+atcGetCameraCurrectStateTime+"ms)", Toast.LENGTH_SHORT).show();
			    		}else{
			    			MyToast.makeText(getApplicationContext(), "Cannot connect to camera !", Toast.LENGTH_SHORT).show();
			    		}
			    		Log.i("ModaLog", "CameraCloudNScanListActivity goATCCloudConnect atcCameraStatus:"+atcCameraStatus);
			    		releaseWakeLock();
			    	}
			    	else if (bConnectCameraTimeout){
			    		Log.e("ModaLog","goATCCloudConnect Connect timeout ! ");
			    		if(mSmartphoneApplication.getIsDebug() == true){
			    			MyToast.makeText(getApplicationContext(), "DEBUG- Connect camera timeout !", Toast.LENGTH_SHORT).show();
			    		}else{
			    			MyToast.makeText(getApplicationContext(), "Connect camera timeout !", Toast.LENGTH_SHORT).show();
			    		}
			    		releaseWakeLock();
			    	}
			    	else if (bConnectCameraWrongPassword){
			    		// A wrong password hands over to the password dialog and returns before
			    		// the status refresh below.
			    		showATCCloudPassWordDialogNewAutoLogin();
			    		Log.e("ModaLog","goATCCloudConnect Connect Camera Wrong Password ! ");
			    		if(mSmartphoneApplication.getIsDebug() == true){
			    			MyToast.makeText(getApplicationContext(), "DEBUG- Connect camera wrong password !", Toast.LENGTH_SHORT).show();
			    		}else{
			    			MyToast.makeText(getApplicationContext(), "Connect camera wrong password !", Toast.LENGTH_SHORT).show();
			    		}
			    		releaseWakeLock();
			    		return;
			    	}
			    	// Every other failure resumes the periodic status refresh.
			    	goRefreshATCCloudCameraStatus();
	    		}else{
	    			if(mSmartphoneApplication.getIsDebug() == true){
	    				MyToast.makeText(getApplicationContext(), "DEBUG- ("+atcGetCameraCurrectStateTime+"ms)", Toast.LENGTH_SHORT).show();
		    		}
	    			
	    		}
	    	}
	    };
	    mATCCloudConnectTask.execute();
   }
    
   /**
    * Returns a new array without entry i. The input is left as it is. i indexes the list from
    * asList, which drops non-object entries, so indices shift if any exist. An out-of-range i
    * throws IndexOutOfBoundsException.
    */
   public static JSONArray remove(int i,JSONArray jArray)
   {
       List<JSONObject> objs = asList(jArray);
       objs.remove(i);
       JSONArray retArray = new JSONArray();
       for (JSONObject obj: objs)
       {
           retArray.put(obj);
       }
       return retArray;

   }
   public static List<JSONObject> asList(JSONArray ja)
   {
       // Entries that are not JSONObjects are skipped, so the result can be shorter than ja.
       int len = ja.length();
       ArrayList<JSONObject> result = new ArrayList<JSONObject>(len);
       for (int i = 0; i < len; i++)
       {
           final JSONObject obj = ja.optJSONObject(i);
           if (obj != null)
           {
               result.add(obj);
           }
       }
       return result;
   }
   
    public void goATCCloudDelete(final int idx){
    	mATCCloudDeleteTask = new SmartPhoneAsyncTask<Void, Void, Object>(this,false)
    	{
	    	@Override
	    	protected Object doInBackground(Void params) throws ConnectionException, 
	    	ResponseException, InvalidNetworkException 
	    	{
	    		String CamId=mCloudCameraList.get(idx).getID();
	    		JSONArray jArray;
				try {
					jArray = JSONSharedPreferences.loadJSONArray(CameraCloudNScanListActivity.this, "SMARTPHNOE_", "CLOUDCAMERA");
					Log.i("ModaLog","jArray: " +jArray);
					if(jArray != null && jArray.length()!=0) {
					
						int count=0;
						// The loop keeps going after a match and always removes from the
						// unmodified jArray. If an ID appears twice, the last save wins and only
						// that one entry is gone.
						for(int i=0; i<jArray.length();i++)
						{
				           // A non-object entry or a missing "CameraID" throws JSONException. That
				           // ends the loop with nothing more saved.
				           JSONObject obj=jArray.getJSONObject(i);
				           String id=obj.getString("CameraID");
				           if(id.equals(CamId))
				           {       
				        	  count=i; 
				        	  JSONArray jArray2=remove(count,jArray);
				        	  
				        	  JSONSharedPreferences.saveJSONArray(CameraCloudNScanListActivity.this, "SMARTPHNOE_", "CLOUDCAMERA", jArray2);
				           }
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Always true, even after a JSONException, so doOnSuccess refreshes the status
				// either way.
				return true;
	    	}    	
	    	@Override
	    	protected boolean handleException(Exception ex){
	    		Log.i("ModaLog", "mATCCloudDeleteTask, handleException, ex:"+ex);
				return super.handleException(ex);
	    	}
	    	@Override
	    	protected void doOnSuccess(Object result) {
	    		Log.i("ModaLog", "mATCCloudDeleteTask, doOnSuccess, result:"+result);
	    		goRefreshATCCloudCameraStatus();
	    	}
	    };
	    mATCCloudDeleteTask.execute();
    }
	
	public void toPreviewHandle(){
		bCheckCloudCameraStatus = false;
		// statusRunnable is expected to be set whenever statusThread is. The break flag stops the
		// loop, and interrupt wakes it from any sleep.
		if (statusThread != null) 
    	{
    		statusRunnable.setBreakThread(true);
    		statusThread.interrupt();
    		statusThread = null;
    	}
		Intent in = new Intent();
		in.setClass(this, PhoneMainActivity.class);
		startActivity(in);
		finish();
		// finish() only schedules the close, so this cleanup still runs.
		mCameraService.resetHttpCount();
		mCameraService.closeDatagramSocket();
	}
	
	public void toPreviewATCCloudHandle(){
		bCheckCloudCameraStatus = false;
		if (statusThread != null) 
    	{
    		statusRunnable.setBreakThread(true);
    		statusThread.interrupt();
    		statusThread = null;
    	}
		Intent in = new Intent();
		in.setClass(this, PreviewATCCloudActivity.class);
		startActivity(in);
		finish();
		mCameraService.resetHttpCount();
		mCameraService.closeDatagramSocket();
	}
	
	public void toPreviewWizardHandle(){
		bCheckCloudCameraStatus = false;
		if (statusThread != null) 
    	{
    		statusRunnable.setBreakThread(true);
    		statusThread.interrupt();
    		statusThread = null;
    	}
		Intent in = new Intent();
		in.setClass(this, Preview8ActivityWizard.class);
		startActivity(in);
		finish();
		mCameraService.resetHttpCount();
		mCameraService.closeDatagramSocket();
	}
	
	public void toCloudSetupHandle(final int pos){
		Log.i("ModaLog", "toCloudSetupHandle pos:"+pos);
		boolean bDelete = true;
		
		if(bDelete == true){
			runOnUiThread(new Runnable() {
			    public void run() {
			    	AlertDialog.Builder builder = new AlertDialog.Builder(CameraCloudNScanListActivity.this);
					builder.setMessage(getString(R.string.ID_AskDeleteCamera))
					       .setPositiveButton(getResources().getString(R.string.ID_OK), new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   dialog.dismiss();
					        	   // Polling and the refresh task are stopped before deleting. The
					        	   // delete task's doOnSuccess starts the refresh again.
					        	   bCheckCloudCameraStatus = false;
					        	   if(mRefreshATCCloudCameraStatusTask != null ){
					    				mRefreshATCCloudCameraStatusTask.cancel(true);
					    				mRefreshATCCloudCameraStatusTask = null;
					    			}
					        	   if (statusThread != null) 
						    		{
						    			statusRunnable.setBreakThread(true);
						    			statusThread.interrupt();
						    			statusThread = null;
						    		}
					        	   showFinderLayout();
					               goATCCloudDelete(pos);
					           }
					       })
					       .setNegativeButton(getResources().getString(R.string.ID_Cancel), new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					               dialog.dismiss();
					           }
					       }).create();
					
					// With back and outside taps ignored, the dialog closes only through OK or
					// Cancel.
					builder.setCancelable(false);
					builder.show();
			    }
			});
			
		}
		else
		{
			mSmartphoneApplication.setCurrentMode("CLOUD");
		}
	}
    private void dealWithReceiver(){
    	mCameraList = mCameraService.getCameraList();
		mCameraAdapter.setCameraList(mCameraList);
		mCameraAdapter.notifyDataSetChanged();
		
		SmartphoneUtil.checkWifi(this);
		
		Log.i(this.getClass().getSimpleName(), 
				"mCameraList =========" + mCameraList);
		
		// get camera list
		Log.i("ModaLog", "mCameraList.size() "+mCameraList.size());
		// Any scanned camera ends discovery: the background service, the icon task, the datagram
		// socket and both list runnables are stopped.
		if (mCameraList.size() != 0){
			
			mSmartphoneApplication.stopBackgroundService();
			
			cancelCameraThum = true;
			if(mGetCameraIconTask != null){
				mGetCameraIconTask.cancel(true);
			}
			mCameraService.closeDatagramSocket();
			if(refreshCameraListRunnable != null) {
				refreshCameraListRunnable.setBreakThread(true);
			}
			if(receiveCameraListRunnable != null) {
				receiveCameraListRunnable.setBreakThread(true);
			}
			
			boolean bFound = false;
			for (int i=0; i<mCameraList.size(); i++){
				if (mCameraList.get(i).getIp().equals("192.168.1.1")){
					mCameraAdapter.setSelectIndex(i);
					mCameraAdapter.notifyDataSetChanged();
					mCamer = mCameraList.get(i);
					bFound = true;
					break;
				}
			}
			if (!bFound){
				// No camera at the default address: build one named after the connected Wi-Fi
				mCamer = new Camera();
				mCamer.setIp("192.168.1.1");
				wifiInfo = wifiManager.getConnectionInfo();
				ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (mWifi.isConnected()) {
					if (wifiInfo.getSSID()!=null){
						String ssid0 = wifiInfo.getSSID();
						String ssid = ssid0;
			            if(ssid0 != null) {
			                // Android may report the SSID wrapped in quotes, so "\"MyCam\""
			                // becomes MyCam.
			                if(ssid0.startsWith("\"") && ssid0.endsWith("\"")){
			                   ssid = ssid0.substring(1, ssid0.length()-1);
			            	}
			            }
			            mCamer.setName(ssid);
					}
					else{
						Log.e("ModaLog", "CameraScanListActivity, dealWithReceiver, UNKNOWN SSID");
						mCamer.setName("UNKNOWN SSID");
					}
				}
				else{
					Log.e("ModaLog", "CameraScanListActivity, dealWithReceiver, UNKNOWN SSID");
					mCamer.setName("UNKNOWN SSID");
				}
			}
			
			// Auto login is tried with an empty password.
			callAutoLoginCameraApi(mCamer, "");
		}
		else{
			// An empty scan result goes to the not-found screen.
			toNotFoundCameraHandle();
		}
    }
}
