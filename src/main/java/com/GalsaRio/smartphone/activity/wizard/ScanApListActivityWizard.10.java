package com.GalsaRio.smartphone.activity.wizard;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Jalvotro.smartphone.Adapter.CameraAdapter;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CloudCamera;
import com.Jalvotro.smartphone.rtsp.BusyRunnable;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.CecString;
import com.Jalvotro.smartphone.util.DataUtil;
import com.Jalvotro.smartphone.util.JSONSharedPreferences;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.chicony.jalvotro.libraries.CameraComm;
import com.google.android.gcm.GCMRegistrar;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;

public class ScanApListActivityWizard extends Activity implements CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener
{
	private boolean bGotoCloudPreview = false; 
	private boolean bGotoCloudNGWizard = false;
	
	private List<CloudCamera> mCloudCameraListTmp;
	private List<CloudCamera> mCloudCameraListTmp2;
	private Timer timerCameraStatus;

    private CameraComm m_CameraComm = null;   	
    private boolean m_Connecting = false;
    
	private CameraAdapter mCameraAdapter;
	private SmartphoneApplication mSmartphoneApplication;
	private CameraService mCameraService;
	private InputMethodManager imm;
	private Context mContext;
	private GetCameraStatus mGetCameraStatus;
   	 
	private SmartPhoneAsyncTask<Void, Void, Object> mSetAndSaveCameraPasswordTask;
	private Dialog dialog;
    private Camera mCamer;
    private BaseResponse mBaseResponse;
    private BusyRunnable statusRunnable = null;

    private boolean bReceiverRegistered = false;
    
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String newMessage = intent.getExtras().getString("message");
            Log.i("ModaLog", "mHandleMessageReceiver, onReceive, msg:" + newMessage);
        }
    };

    private Process process = null;
    
	String getCloudCameraPasswordFromSharedPreferenceByName(String name)
	{
		JSONArray jArray = new JSONArray();

		String thisName=name;
		String retPass = "";
		
		try 
		{
			jArray = JSONSharedPreferences.loadJSONArray(ScanApListActivityWizard.this, "SMARTPHNOE_", "CLOUDCAMERA");
			
			Log.i("ModaLog", "jArray: " + (jArray == null ? 0 : jArray.length()));
			
			if( jArray == null || jArray.length() == 0)
			{
				return retPass;
			}
					
			for(int i=0; i<jArray.length(); i++)
			{
				String Name = jArray.getJSONObject(i).getString("CameraName");
				String Pass = jArray.getJSONObject(i).getString("Password");
				
				if(Name.equals(thisName))
				{
					retPass = Pass;
                    break;
				}
			} 
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return retPass;

	}
	
	void DoRefreshCloudOrRescanDirect() 
	{				
		Log.i("ModaLog", "CameraCloudNScanListActivity: DoRefreshCloudOrRescanDirect bGotoCloudPreview:" + bGotoCloudPreview);
      
	    if(bGotoCloudPreview)
	    {
	    	bGotoCloudPreview = false;

			if (m_Connecting)
			{
				return;
			}
			else
			{				
				if (m_CameraComm != null)
					m_CameraComm.Disconnect();
				
				showConnectorLayout();
		    	goRefreshATCCloudCameraStatus();
		    	releaseWakeLock();
			}
	    }
		else
		{
	    	DoRescan();
	    	releaseWakeLock();
		}
	}
  
	public void toCameraCloudNScanListActivityHandle()
	{
		Intent in = new Intent();
		in.setClass(this, CameraCloudNScanListActivity.class);
		startActivity(in);
		finish();
	}
	
	public void toWizardHomePageActivityHandle()
	{
		Log.d("ModaLog", "ScanApListActivityWizard toWizardHomePageActivityHandle !!!");
		Intent in = new Intent();
		in.setClass(this, WizardHomePageActivity.class);
		startActivity(in);
		finish();
	}
	public void goSetAndSaveCameraPassword(final Camera camera, final Dialog dialog, final String password)
	{
		mSetAndSaveCameraPasswordTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, false, false)
		{
			@Override
			protected Object doInBackground(Void... params) throws ConnectionException, ResponseException, InvalidNetworkException
			{
				String strXML = "<IDPassword>" +
								 CecString.makeXmlElement("ID", mSmartphoneApplication.getCameraID()) +
								 CecString.makeXmlElement("Password", password) + 
								 "</IDPassword>";
				
				Log.i("ModaLog", "debuglog: CameraCloudNScanListActivity goSetAndSaveCameraPassword");
				
				mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);
				if (mBaseResponse.getResultStatus().equals("OK"))
				{
					mSmartphoneApplication.setParentCameraPassword(password);
					mSmartphoneApplication.setCamera(camera);
					mSmartphoneApplication.setCameraPassword(password);
					SaveCloudCameraToSharedPreference(mSmartphoneApplication.getCameraID(), camera.getName(), password);
				}
				return mBaseResponse;
			}
			
			@Override
			protected boolean handleException(Exception ex)
			{
				dialog.cancel();
				return super.handleException(ex);
			}
			
			@Override
			protected void doOnSuccess(Object result)
			{
				dialog.cancel();
				if (((BaseResponse)result).getResultStatus().equals("OK"))
				{
					String cameraName = camera.getName();
					mSmartphoneApplication.saveCameraPassword("", cameraName);
					mCameraService.clearCameraList();
					if (bGotoCloudPreview)
					{
						bGotoCloudPreview = false;
						toPreviewATCCloudHandle();
					}
					else if (bGotoCloudNGWizard)
					{
						bGotoCloudNGWizard = false;
						toGoCloudNGWizardHandle();
					}
					else	
					{
						toPreviewWizardHandle();
					}
				}
			}
		};
		
		mSetAndSaveCameraPasswordTask.execute();
	}
	
	private void showNewPasswordDialog()
	{
		if (mSmartphoneApplication.getCamera() != null ||
				mSmartphoneApplication.getCamera().getIp().equals(mCamer.getIp()) == false)
		{
			 Locale.getDefault().getLanguage();
			 dialog = new Dialog(this);


			 Window dialogWindow = dialog.getWindow();
			 WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			    

			 dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		     dialog.setContentView(R.layout.item_new_password_dialog);
		     lp.width =(int) DataUtil.dip2px(this, 260);
		     lp.y = (int) DataUtil.dip2px(this, 20);
		     dialogWindow.setAttributes(lp);		     
		     dialog.show();
		      
		     final TextView mtitle = (TextView) dialog.findViewById(R.id.item_message_dialog_title);
		     mtitle.setText(mCamer.getName());
		     
		     final Button cancel_btn = (Button) dialog.findViewById(R.id.item_message_dialog_cancel);
		     final Button ok_btn = (Button) dialog.findViewById(R.id.item_message_dialog_ok);
		   
		     final EditText password_input_et =(EditText) dialog.findViewById(R.id.item_dialog_new_password);
		     final EditText confirm_input_et =(EditText) dialog.findViewById(R.id.item_dialog_confirm);
		     
		     
		     password_input_et.setOnFocusChangeListener(new View.OnFocusChangeListener()
		     {
				@Override
				public void onFocusChange(View v, boolean hasFocus) 
				{
					if(hasFocus)
					{
						dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
		    	 
		     });
		     confirm_input_et.setOnFocusChangeListener(new View.OnFocusChangeListener()
		     {
				@Override
				public void onFocusChange(View v, boolean hasFocus) 
				{
					if(hasFocus)
					{
						dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
		    	 
		     });
		     
		     cancel_btn.setOnClickListener(new View.OnClickListener() 
		     {
				 @Override
				public void onClick(View v) 
				 {
					mCameraAdapter.setSelectIndex(-1);
	    			mCameraAdapter.notifyDataSetChanged();
					imm.hideSoftInputFromWindow(password_input_et.getWindowToken(), 0);
					if (timerCameraStatus != null)
					{
						timerCameraStatus.cancel();
						timerCameraStatus = null;
					}
					if(mGetCameraStatus != null)
					{
						mGetCameraStatus.cancel(true);
						mGetCameraStatus = null;
					}
					goLogoutCamera(mCamer, dialog);
		        }
		     });
		     
		     ok_btn.setOnClickListener(new View.OnClickListener() 
		     {
		    	 @Override
				 public void onClick(View v)
		    	 {		    		 
	        		 String password = password_input_et.getText().toString().trim();
	        		 String confirm = confirm_input_et.getText().toString().trim();
	        		 
	        		 if (password.length() >= 6 && password.length() <= 32)
	        		 {
	        			 if (!password.equals(confirm))
	        			 {
	        				 MyToast.makeText(getApplicationContext(), getString(R.string.ID_InconsistentPassword) , Toast.LENGTH_LONG).show();
	        			 }
	        			 else
	        			 {
	        				 imm.hideSoftInputFromWindow(password_input_et.getWindowToken(), 0);
	        				 if (timerCameraStatus != null)
	     					 {
	     						timerCameraStatus.cancel();
	     						timerCameraStatus = null;
	     					 }
	     					if(mGetCameraStatus != null)
	     					{
	     						mGetCameraStatus.cancel(true);
	     						mGetCameraStatus = null;
	     					}
	        				 goSetAndSaveCameraPassword(mCamer, dialog, password);
	        			 }
	        		 }
	        		 else
	        		 {
	        			 MyToast.makeText(getApplicationContext(), getString(R.string.ID_PasswordLength8to63) , Toast.LENGTH_LONG).show();
	        		 }
		         }
		     });
		     
		     dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						Log.d("ModaLog","showNewPasswordDialog, onKey:"+keyCode);
						if(keyCode==KeyEvent.KEYCODE_BACK){
							return true;
						}
						return false;
					}
		    	   
		       });
		}
	}
	
	private void releaseWakeLock() 
    {
    	Log.i("ModaLog", "CameraCloudNScanListActivity: releaseWakeLock");
		if (wakeLock != null)
		{
			if (wakeLock.isHeld())
			{
		        	wakeLock.release();
			}
		}
    }
	
	private static PowerManager.WakeLock wakeLock;
	
	private void checkNotNull(Object reference, String name)
	{
	    if (reference == null)
	    {
	        throw new NullPointerException(
	                getString(R.string.error_config, name));
	    }
	}

	
	private void handleGCM()
	{
		bReceiverRegistered = false;
		mContext = getApplicationContext();
		checkNotNull("YOUR_GCM_SENDER_ID", "SENDER_ID");
        try
		{
        	GCMRegistrar.checkDevice(mContext);
		}
		catch (Exception e) 
		{
			Log.e("GCMRegistar", "checkDevice exception:" + e);
			return;
		}
        
        GCMRegistrar.checkManifest(mContext);
        registerReceiver(mHandleMessageReceiver,  new IntentFilter("com.Jalvotro.smartphone.DISPLAY_MESSAGE"));
        bReceiverRegistered = true;
        final String regId = GCMRegistrar.getRegistrationId(mContext);
        if (regId.equals("")) 
        {
        	GCMRegistrar.register(mContext, "YOUR_GCM_SENDER_ID");
        	final String newRegId = GCMRegistrar.getRegistrationId(mContext);
        	if (newRegId.equals(""))
        	{
        		Log.i("ModaLog", "register new regId fail");
        		mSmartphoneApplication.saveGCMDeviceID("");
        	}
        	else
        	{
        		Log.i("ModaLog", "new regId:" + newRegId);
        		mSmartphoneApplication.saveGCMDeviceID(newRegId);
        	}
        }
        else 
        {
        	Log.i("ModaLog", "old regId:" + regId);
        	mSmartphoneApplication.saveGCMDeviceID(regId);
        	GCMRegistrar.isRegisteredOnServer(mContext);
        }
	}
	
	private void saveLogcatToFile()
	{
		process=mSmartphoneApplication.getLogcatProcess();
		if(process==null)
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HHmmss");   
			Date curDate   =   new   Date(System.currentTimeMillis()); 
			String str   =   formatter.format(curDate); 
		
			String fileName=getString(R.string.app_name)+"_"+str+".log";
			File outputFile = new File(Environment.getExternalStorageDirectory(), fileName);
			
			Log.d("ModaLog", "logcat file:" + outputFile.getAbsolutePath());
			try 
			{
				ProcessBuilder pb = new ProcessBuilder("logcat", "-v", "threadtime", "-f", outputFile.getAbsolutePath());
				pb.redirectErrorStream(true);
				process = pb.start();
				
				mSmartphoneApplication.setLogcatProcess(process);
				
			} 
			catch (IOException e) 
			{
			
				e.printStackTrace();
			}
		}
	}
	
	void SetupStatusRunnable()
	{
		
		Log.d("ModaLog", "CameraCloudNScanListActivityWizard SetupStatusRunnable");
		statusRunnable = new BusyRunnable(10000)
		{
			protected void runLoop() throws InterruptedException
			{		        
				if( m_CameraComm != null)
				{
					String cameraID[] = {"","","","","","","","","",""};
					String[] cameraStatus = new String[10];
					JSONArray jArray = new JSONArray();
					try 
					{
						jArray = JSONSharedPreferences.loadJSONArray(ScanApListActivityWizard.this, "SMARTPHNOE_", "CLOUDCAMERA");
						Log.i("ModaLog", "CameraCloudNScanListActivityWizard statusRunnable, jArray: " + (jArray == null ? 0 : jArray.length()));
					
						if( jArray == null || jArray.length() == 0)
					    {
							return;
						}
						mCloudCameraListTmp2.clear();
					    for(int i=0; i<jArray.length(); i++)
						{	
							String id   = jArray.getJSONObject(i).getString("CameraID");
							String name = jArray.getJSONObject(i).getString("CameraName");
							String pass = jArray.getJSONObject(i).getString("Password");
				
							CloudCamera cam1  = new CloudCamera();
							cam1.setID(id);
							cam1.setName(name);
							cam1.setPass(pass);
							cam1.setIP("127.0.0.1");
							cam1.setHttpPort("8080");
							cam1.setRtspPort("8554");
							cam1.setStatus(Constants.CLOUD_CAMERA_STATUS.OFFLINE);
							mCloudCameraListTmp2.add(cam1);									
						}
						
					    Log.i("DebugLog", "CameraCloudNScanListActivityWizard statusRunnable, jArray len: " + jArray.length());
			    		for(int i=0; i<jArray.length(); i++)
						{	
			    			String id = "C" + getString(R.string.ID_PJ_Prefix) + jArray.getJSONObject(i).getString("CameraID");
			    			cameraID[i%10]=id;
			    						    			
			    			if(i%10==9 || i==jArray.length()-1){
			    				
			    				for(int j=(i%10+1); j<10; j++)
				    			{
				    				cameraID[j]="";
				    			}
			    				
				    			try 
			    				{
			    					if(m_CameraComm != null && m_CameraComm.GetCamerasStatus(cameraStatus, cameraID))
			    					{
					    				for(int j=0; j<=(i%10); j++)
					    				{
					    					Log.i("ModaLog", "CameraCloudNScanListActivityWizard camera["+j+"]:"+cameraID[j]+", status:"+cameraStatus[j]);
					    					Constants.CLOUD_CAMERA_STATUS status = cameraStatus[j].equals("online") ? Constants.CLOUD_CAMERA_STATUS.ONLINE : Constants.CLOUD_CAMERA_STATUS.OFFLINE;
					    					mCloudCameraListTmp2.get(i-(i%10)+j).setStatus(status);
					    				}
			    					}
			    				} 
			    				catch (InterruptedException e) 
			    				{
									e.printStackTrace();
									throw e;
								}
			    			}
			    		}
	    				mCloudCameraListTmp.clear();
	    				for(int i=0; i<jArray.length(); i++)
	    				{
	    					if(mCloudCameraListTmp2.get(i).getStatus() == Constants.CLOUD_CAMERA_STATUS.ONLINE)
	    					{
	    						mCloudCameraListTmp.add(mCloudCameraListTmp2.get(i));
	    					}
	    				}

	    				for(int i=0; i<jArray.length(); i++)
	    				{
	    					if(mCloudCameraListTmp2.get(i).getStatus() == Constants.CLOUD_CAMERA_STATUS.OFFLINE)
	    					{
	    						mCloudCameraListTmp.add(mCloudCameraListTmp2.get(i));
	    					}
	    				}
		    			
					} 
			    	catch (JSONException e) 
			    	{
			    		throw new RuntimeException(e);
			    	}
					if( m_CameraComm != null)
						setTimerTask(100,100);
				}
			}
		};
	}
	
	private boolean isTestDateLimited()
	{
		 boolean result = true;
		 Calendar calendar = Calendar.getInstance();         
		 int mYear = calendar.get(Calendar.YEAR);
		 int mMonth = calendar.get(Calendar.MONTH);
		 int mDay = calendar.get(Calendar.DAY_OF_MONTH);
		 
		 if( (mYear>2014) ||
			 (mYear==2014 && mMonth>=4) ||
			 (mYear==2014 && mMonth<4 && mDay>=30))
		 {
			 Log.i("ModaLog", "isTestDateLimited, " + mYear + " " + mMonth + " " + mDay + " return false");
		 }
		 else
		 {
	     	 Log.i("ModaLog", "isTestDateLimited, " + mYear + " " + mMonth + " " + mDay + " return true");
	     	 result = false;
		 }
		 
		 
		 return result;
	}
}
