package com.GalsaRio.smartphone.activity.wizard;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.PhoneMainActivity;
import com.GalsaRio.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.GalsaRio.smartphone.activity.preview.PreviewATCCloudActivity;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.CloudCamera;
import com.Jalvotro.smartphone.rtsp.BusyRunnable;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.DataUtil;
import com.Jalvotro.smartphone.util.ItemUtil;
import com.Jalvotro.smartphone.util.JSONSharedPreferences;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.chicony.jalvotro.libraries.CameraComm;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraCloudNScanListActivityWizard extends Activity implements CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener
{
	private SmartphoneApplication mSmartphoneApplication;
	
	private Timer timerWizardConnected;
    private CameraService mCameraService;

    private List<CloudCamera> mCloudCameraList; //cloud cameras list
	
	CameraComm.CameraStatus atcCameraStatus;
	private CameraComm		m_CameraComm = null;
    private boolean         m_Error = false;
    private boolean         m_Connected = false;
	private Thread statusThread = null;
	private BusyRunnable statusRunnable = null;	
	
	private boolean		bConnectCameraTimeout 		= false;
	private boolean		bConnectCameraWrongPassword = false;
	
	private boolean		bCheckCloudCameraStatus		= true;
	
	private int			idxCurrentViewer		= -1;
	
	private String		camPas					= "";	
	
	long				atcGetCameraCurrectStateTime	= 0;	
	
	/**
     * ATC Cloud.
     */	
	private SmartPhoneAsyncTask<Void, Void, Object> mATCCloudConnectTask;
	private SmartPhoneAsyncTask<Void, Void, Object> mATCCloudDeleteTask;
	
	public void goATCCloudConnect(final int idx, final String password)
    {
        mATCCloudConnectTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, false)
        {
            @Override
            protected Object doInBackground(Void params) throws ConnectionException,
                    ResponseException, InvalidNetworkException
            {
            	String	u_domain= "@xmpp-server1";
            	String	s 		= "relay1.cloud.example";            	
            	String	u 		= "V" + getString(R.string.ID_PJ_Prefix) + mCloudCameraList.get(idx).getID();
            	String  camId   = "C" + getString(R.string.ID_PJ_Prefix) + mCloudCameraList.get(idx).getID();                
                String	p 		= (new StringBuilder(u)).reverse().toString(); 
                // The domain is appended only after p is computed, so p never contains it.
                u				= u + u_domain;
                Log.i("ModaLog", "CloudLog, goATCCloudConnect, u:" + u + ", p:" + p + ", s:" + s);
                
            	camPas = password;
            	
				// Four consecutive ports are claimed, port to port+3, so the random base must
				// leave room for port+3.
				int port = DataUtil.randomPort();
				mSmartphoneApplication.setRtpPort(port);
				
				// Unpaired connection: the linked camera differs from the paired user id
				m_CameraComm.SetPlayerPorts(port, port+1, port+2, port+3);
				m_CameraComm.m_LinkedCameraId = camId;
				// Builds the paired id by swapping the first character for "C" and dropping
				// everything from "@", e.g. "Xabc@host" gives "Cabc". m_PairingServiceUserId must
				// contain "@" after its first character, or substring throws.
				String userId = "C"+m_CameraComm.m_PairingServiceUserId.substring(1, m_CameraComm.m_PairingServiceUserId.indexOf("@"));
				// The comparison ignores case, so ids differing only in letter case count as
				// paired.
				m_CameraComm.m_UnpairedConnection =  !(userId.equalsIgnoreCase(camId));	
				Log.i("ModaLog", "CloudLog, Unpaired:" +m_CameraComm.m_UnpairedConnection+", camId:" +camId+", userId:" +userId);
				
				// Reset before Connect so flags left over from an earlier attempt cannot end the
				// wait loop early or pick the wrong error branch.
				idxCurrentViewer       = idx;
                m_Error                = false;
                m_Connected            = false;
				bConnectCameraTimeout  = false;
				bConnectCameraWrongPassword = false;
				
                m_CameraComm.Connect("cloud_user",camPas);
                
                // Wait up to 40 x 3 s for the connection result from the event listener
				for(int i=0;i < 40;i++)
				{
					if (m_Error || m_Connected)
						break;
                	Log.i("ModaLog", "goATCCloudConnect, m_Connected: " + m_Connected);
                	try 
                	{
						Thread.sleep(3000);
					} 
                	catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
				}  
                
                if (m_Error)
                {
                	Log.e("ModaLog", "goATCCloudConnect, Connect m_Error : " + m_CameraComm.GetErrorMessage());       	
                	// Error messages are matched by exact text; any other message leaves both
                	// flags false and atcCameraStatus unchanged.
                	bConnectCameraTimeout       = m_CameraComm.GetErrorMessage().equals("Connect camera timeout.");
                	bConnectCameraWrongPassword = m_CameraComm.GetErrorMessage().equals("Account or password is wrong.");
                	if (m_CameraComm.GetErrorMessage().equals("Camera is busy."))
                	{
						atcCameraStatus = CameraComm.CameraStatus.cs_InUsing;
					}	
                	return null;
                }
                
                // No result within the wait. Listeners are cleared before Disconnect so no late
                // callback reaches this activity, and the application's copy is nulled to match.
                if (!m_Connected)
                {
                	Log.e("ModaLog", "goATCCloudConnect, Connect m_Connected: " + m_Connected);
                	atcCameraStatus = CameraComm.CameraStatus.cs_NotResponsed;
                	
                	if (m_CameraComm != null)
        	        {
        	            m_CameraComm.setEventListener(null);
        	            m_CameraComm.setMessageLogListener(null);
        	            m_CameraComm.Disconnect();
        	            m_CameraComm.ForceRelease();
        	            m_CameraComm = null;
        	            
        	            mSmartphoneApplication.setCameraComm(m_CameraComm);	        	
        	        }
                	
                	return null;
				}
                	
                // A non-null result means connected; doOnSuccess then only shows a debug toast.
                return true;
            }
            
            @Override
            protected boolean handleException(final Exception ex) 
            {       
            	Log.i("ModaLog", "CameraCloudNScanListActivity goATCCloudConnect, handleException, ex:" + ex);
            	releaseWakeLock();
            	return super.handleException(ex);
            } 
            
            @Override
            protected void doOnSuccess(Object result)
            {   
            	Log.i("ModaLog", "CameraCloudNScanListActivity goATCCloudConnect, doOnSuccess, result:" + result + 
            			" (" + atcGetCameraCurrectStateTime + "ms)");     

            	// A null result is handled in this order: camera in use, no response, timeout,
            	// wrong password. Only the wrong-password branch returns; every other null result,
            	// including one matching none of these, ends in a status refresh.
            	if (result == null)
            	{
            		if (atcCameraStatus == CameraComm.CameraStatus.cs_InUsing)
                    {
        				Log.e("ModaLog", "goATCCloudConnect cs_InUsing ! " + getResources().getString(R.string.ID_CameraOccupied));
        				
        				// Each alert's button logs out, stops the background service and returns
        				// to the wizard home page.
        				ItemUtil.showAlert(CameraCloudNScanListActivityWizard.this, getString(R.string.ID_CameraOccupied), new View.OnClickListener() 
        	            {
        	                @Override
        	                public void onClick(View v)
        	                {
        	                    mSmartphoneApplication.logout();
        	                    mCameraService.resetHttpCount();
        	                    mSmartphoneApplication.stopBackgroundService();
        	                    mCameraService.closeDatagramSocket();
        	                    toWizardHomePageActivityHandle();
        	                }
        	            });
        	            
        				if (mSmartphoneApplication.getIsDebug())
        	            {
        	            	MyToast.makeText(getApplicationContext(), "DEBUG- " + getResources().getString(R.string.ID_CameraOccupied) + " (" + atcGetCameraCurrectStateTime + "ms)", 
        	            			0).show();
        	            }
        	            else
        	            {
        	                MyToast.makeText(getApplicationContext(),getResources().getString(R.string.ID_CameraOccupied), 0).show();
        	            } 
        	            
        	            Log.i("ModaLog", "CameraCloudNScanListActivity goATCCloudConnect atcCameraStatus:" + atcCameraStatus);
        	            releaseWakeLock();
                    }
            		else if(atcCameraStatus == CameraComm.CameraStatus.cs_NotResponsed)
            		{
            			ItemUtil.showAlert(CameraCloudNScanListActivityWizard.this, 
            					"Cannot connect to camera !", new View.OnClickListener() 
        	            {
        	                @Override
        	                public void onClick(View v)
        	                {
        	                    mSmartphoneApplication.logout();
        	                    mCameraService.resetHttpCount();
        	                    mSmartphoneApplication.stopBackgroundService();
        	                    mCameraService.closeDatagramSocket();
        	                    toWizardHomePageActivityHandle();
        	                    
        	                }
        	            });        	            
        	            
                        Log.e("ModaLog", "goATCCloudConnect cs_NotResponsed ! " + getResources().getString(R.string.ID_CameraOccupied));
                        
                        if (mSmartphoneApplication.getIsDebug())
                        {
                        	MyToast.makeText(getApplicationContext(), "DEBUG- " + "Cannot connect to camera ! (" + atcGetCameraCurrectStateTime + "ms)", 
                        			0).show();
                        }
                        else
                        {
                            MyToast.makeText(getApplicationContext(), "Cannot connect to camera !", 0).show();
                        }
                        
                        Log.i("ModaLog", "CameraCloudNScanListActivity goATCCloudConnect atcCameraStatus:" + atcCameraStatus);
						releaseWakeLock();
        			}
					else if(bConnectCameraTimeout)
					{
						Log.e("ModaLog", "goATCCloudConnect Connect timeout ! ");
						ItemUtil.showAlert(CameraCloudNScanListActivityWizard.this, "Connect camera timeout !", new View.OnClickListener()
	                    {
	                    	public void onClick(View arg0)
	                    	{	                    		
	                    		mSmartphoneApplication.logout();
	                            mCameraService.resetHttpCount();
	                            mSmartphoneApplication.stopBackgroundService();
	                            mCameraService.closeDatagramSocket();
	                            toWizardHomePageActivityHandle();
	                    	}
	                    });
	                    
	                    if (mSmartphoneApplication.getIsDebug())
	                    {
	                        MyToast.makeText(getApplicationContext(), "DEBUG- " + "Connect camera timeout !", 0).show();
	                    }
	                    else
	                    {
	                        MyToast.makeText(getApplicationContext(), "Connect camera timeout !", 0).show();
	                    }                    
	                    
	                    releaseWakeLock();
					}
					else if(bConnectCameraWrongPassword)
					{
						// The password dialog opens before the alert so the user can retry, while
						// the alert still offers logout.
						showATCCloudPassWordDialog();
						Log.e("ModaLog", "goATCCloudConnect Connect Camera Wrong Password ! ");
						ItemUtil.showAlert(CameraCloudNScanListActivityWizard.this, "Connect camera wrong password !", new View.OnClickListener()
	                    {
	                    	public void onClick(View arg0)
	                    	{
	                    		mSmartphoneApplication.logout();
	                            mCameraService.resetHttpCount();
	                            mSmartphoneApplication.stopBackgroundService();
	                            mCameraService.closeDatagramSocket();
	                            toWizardHomePageActivityHandle();
	                    	}
	                    });
	                    
	                    if (mSmartphoneApplication.getIsDebug())
	                    {
	                        MyToast.makeText(getApplicationContext(), "DEBUG- " + "Connect camera wrong password !", 0).show();
	                    }
	                    else
	                    {
	                        MyToast.makeText(getApplicationContext(), "Connect camera wrong password !", 0).show();
	                    }
	                    
	                    releaseWakeLock();
						return;
					}
            		
            		goRefreshATCCloudCameraStatus();
            	}
            	else
            	{
            		if (mSmartphoneApplication.getIsDebug())
                    {
                    	MyToast.makeText(getApplicationContext(), "DEBUG- (" + atcGetCameraCurrectStateTime + "ms)", 
                    			0).show();
                    }
            	}            	
            }    
        };
        
        mATCCloudConnectTask.execute();
    }
	
	/**
	 * Returns a new array without the entry at index; the input array is left as is. Because
	 * asList drops non-object entries, index counts only object entries, and an out-of-range index
	 * throws from List.remove.
	 */
	public static JSONArray remove(int index, JSONArray from) 
	{
	    List<JSONObject> objs = asList(from);
	    objs.remove(index);

	    JSONArray ja = new JSONArray();
	    for (JSONObject obj : objs) 
	    {
	        ja.put(obj);
	    }
	    return ja;
	}
    
	/**
	 * optJSONObject yields null for entries that are not objects, so those are skipped and the
	 * list can be shorter than the array.
	 */
	public static List<JSONObject> asList(final JSONArray ja) 
	{
	    final int len = ja.length();
	    final ArrayList<JSONObject> result = new ArrayList<>(len);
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

	/**
	 * Removes the stored entry whose "CameraID" equals the selected camera's ID, then refreshes
	 * the status list.
	 */
	public void goATCCloudDelete(final int idx)
    {
        mATCCloudDeleteTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, false)
        {
            @Override
            protected Object doInBackground(Void params) throws ConnectionException,
                    ResponseException, InvalidNetworkException
            {  
            	String CamId = mCloudCameraList.get(idx).getID();            	
            	
            	JSONArray	jArray	= new JSONArray();
				
					try
					{
						// Read and write use the same prefix and key strings, spelled as they
						// stand, so both reach the same stored array.
						jArray = JSONSharedPreferences.loadJSONArray(CameraCloudNScanListActivityWizard.this, "SMARTPHNOE_", "CLOUDCAMERA");
						Log.i("ModaLog","jArray: " +jArray);
						if(jArray != null && jArray.length() != 0)
						{
							for (int i = 0; i < jArray.length(); i++)
							{
								JSONObject	jobj 	= jArray.getJSONObject(i);
								// An entry without "CameraID" makes getString throw JSONException,
								// which ends the whole scan.
								String id 		= jobj.getString("CameraID");
								
								if(id.equals(CamId))
								{
									JSONArray	jArray2	= remove(i,jArray);
									JSONSharedPreferences.saveJSONArray(CameraCloudNScanListActivityWizard.this, "SMARTPHNOE_", "CLOUDCAMERA", jArray2);
								}
							}
						}
				
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
						
                // Always true, so doOnSuccess runs unless an exception escaped to handleException.
                return true;
            }
            
            @Override
            protected boolean handleException(final Exception ex) 
            {           
            	Log.i("ModaLog", "mATCCloudDeleteTask, handleException, ex:" + ex);
            	return super.handleException(ex);
            } 
            
            @Override
            protected void doOnSuccess(Object result)
            {   
            	Log.i("ModaLog", "mATCCloudDeleteTask, doOnSuccess, result:" + result);     

            	goRefreshATCCloudCameraStatus();
            }    
        };
        
        mATCCloudDeleteTask.execute();
    }		
    
    /**
     * Every exit path stops status polling before leaving: the flag is cleared, the runnable told
     * to break and the thread interrupted. statusRunnable must be set whenever statusThread is.
     */
    public void toPreviewHandle()
    {
        bCheckCloudCameraStatus = false;
        if(statusThread != null){
        	statusRunnable.setBreakThread(true);
        	statusThread.interrupt();
        	statusThread = null;
        }
        // Intent to the PhoneMainActivity.
        Intent in = new Intent();
        in.setClass(CameraCloudNScanListActivityWizard.this, PhoneMainActivity.class);
        startActivity(in);
        finish();
        // Runs after finish(), which only marks the activity to close, so the service cleanup
        // still happens.
        mCameraService.resetHttpCount();
        mCameraService.closeDatagramSocket();
    }	
    
    public void toPreviewATCCloudHandle()
    {
    	Log.d("ModaLog", "CameraCloudNScanListActivityWizard toPreviewATCCloudHandle!");
    	
    	// Only this exit cancels timerWizardConnected; it is nulled so a second call skips the
    	// cancel.
    	if (timerWizardConnected != null) 
	    {
    		timerWizardConnected.cancel();
    		timerWizardConnected = null;
		}
    	
    	bCheckCloudCameraStatus = false;
    	if(statusThread != null){
        	statusRunnable.setBreakThread(true);
        	statusThread.interrupt();
        	statusThread = null;
        }
    	
    	// Intent to the PreviewATCCloudActivity.
        Intent in = new Intent();
        in.setClass(CameraCloudNScanListActivityWizard.this, PreviewATCCloudActivity.class);
        startActivity(in);
        finish();
        mCameraService.resetHttpCount();
        mCameraService.closeDatagramSocket();
    }
    
    public void toPreviewWizardHandle()
    {
        // The mode is set before the preview activity is started.
        mSmartphoneApplication.setCurrentMode("WIZARD");
        // Intent to the Preview8ActivityWizard.
        bCheckCloudCameraStatus = false;
        if(statusThread != null){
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
    
    public void toScanListHandle()
    {
        bCheckCloudCameraStatus = false;
        if(statusThread != null){
        	statusRunnable.setBreakThread(true);
        	statusThread.interrupt();
        	statusThread = null;
        }
        // Intent to the CameraCloudNScanListActivity.
        Intent in = new Intent();
        in.setClass(CameraCloudNScanListActivityWizard.this, CameraCloudNScanListActivity.class);
        startActivity(in);
        finish();
        mCameraService.resetHttpCount();
        mCameraService.closeDatagramSocket();
    }    
    
}
