package com.GalsaRio.smartphone.activity.wizard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Wizard step that lists stored cloud cameras, polls their online status through CameraComm, and
 * handles setting a new camera password or logging out.
 */
public class CameraCloudNScanListActivityWizard extends Activity implements CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener{

    private CameraService mCameraService;
    private BaseResponse mBaseResponse;
    private SmartphoneApplication mSmartphoneApplication;
    private SmartPhoneAsyncTask<Void, Void, Object> mSetAndSaveCameraPasswordTask;
	
	private Dialog dialog;

	private Timer timerCameraStatus;
	
	private GetCameraStatus mGetCameraStatus;

	private SmartPhoneAsyncTask<Void, Void, Object> mLogoutCameraTask;
	
	private Camera mCamer;
    private CameraAdapter mCameraAdapter;

    private List<CloudCamera> mCloudCameraListTmp;
    private List<CloudCamera> mCloudCameraListTmp2;
	
	private InputMethodManager imm;
    private boolean bGotoCloudPreview = false;
    private boolean bGotoCloudNGWizard = false;
	
    private CameraComm m_CameraComm = null;
    private BusyRunnable statusRunnable = null;
    
    /**
     * Builds the status poller but does not start it. Each pass re-reads the stored camera list,
     * so cameras added or removed between passes are picked up.
     */
    void SetupStatusRunnable()
    {
        Log.d("ModaLog", "CameraCloudNScanListActivityWizard SetupStatusRunnable");

    	statusRunnable = new BusyRunnable(5000) {
        	@Override
        	protected void runLoop() throws InterruptedException{
        		// With no CameraComm there is nothing to query, so the pass ends before any list
        		// is touched.
        		if( m_CameraComm == null)
        		{
        			return;
        		}

            	String[] cameraStatus = new String[10];
            	String[] cameraID = new String[10];
            	String[] CmdArray = { "", "", "", "", "", "", "", "", "", "" };
            	
        		JSONArray jArray = new JSONArray();
        		
       			try {
					jArray = JSONSharedPreferences.loadJSONArray(CameraCloudNScanListActivityWizard.this, 
							"SMARTPHNOE_", 
							"CLOUDCAMERA");
				} catch (JSONException e) {
					// A stored array that cannot be parsed aborts the whole pass instead of
					// showing a partial list.
					throw new RuntimeException(e);
				}
            	Log.i("ModaLog", "CameraCloudNScanListActivityWizard statusRunnable, jArray: "+jArray);
            	
        		// An empty store leaves both lists as they were from the previous pass.
        		if(jArray == null || ( jArray.length() == 0 ) )
        		{
					return;
        		}

				// Rebuilt from scratch with every camera OFFLINE. A camera whose batch query fails
				// or returns false keeps that default.
				mCloudCameraListTmp2.clear();
            	
				int i = 0;
				for( i = 0; i < jArray.length(); i++ )
				{
    	      		try {
						String id = jArray.getJSONObject(i)
										.getString("CameraID");
						String name = jArray.getJSONObject(i)
								.getString("CameraName");
						String pass = jArray.getJSONObject(i)
						.getString("Password");
    	        	    
    	        	    CloudCamera cam = new CloudCamera();
    	        	    cam.setID(id);
    	        	    cam.setName(name);
    	        	    cam.setPass(pass);
    	        	    cam.setIP("127.0.0.1");
    	        	    cam.setHttpPort("8080");
    	        	    cam.setRtspPort("8554");
    	        	    cam.setStatus(Constants.CLOUD_CAMERA_STATUS.OFFLINE);
    	    			mCloudCameraListTmp2.add(cam);        	      		
    	        	} catch (JSONException e) {
						throw new RuntimeException(e);
    	        	}					
				}
				

         		Log.i("SeanLog", "CameraCloudNScanListActivityWizard statusRunnable, jArray len: "+jArray.length());
				// query camera status in batches of ten IDs
				for( i = 0; i < jArray.length(); i++ )
				{
    	      		try {
						// The queried ID is "C" plus the project prefix resource plus the stored
						// ID. The list itself keeps the bare stored ID.
						String id = "C" + getString(R.string.ID_PJ_Prefix) + jArray.getJSONObject(i)
								.getString("CameraID");
						cameraID[ i % 10 ] = id;
    	        	} catch (JSONException e) {
						throw new RuntimeException(e);
    	        	}		

					// A batch is sent when the tenth slot is filled or at the last camera. With 23
					// cameras, batches go at i = 9, 19 and 22, and the last one carries 3 IDs.
					if( (i % 10) == 9 ||  i == (jArray.length()-1) )
					{
						try {
							// Unused trailing slots are blanked from CmdArray so IDs left over
							// from the previous batch are not queried again. For the 23-camera
							// case, slots 3 to 9 are blanked.
							for( int j = (i%10)+1; j < 10; j++ )
								cameraID[ j ] = CmdArray[ j ];		
							if( m_CameraComm != null && m_CameraComm.GetCamerasStatus( cameraStatus, cameraID ))
							{
								for( int j = 0; j <= (i%10); j++ )
								{
									Log.i("ModaLog","CameraCloudNScanListActivityWizard camera["+(j)+"]:"+cameraID[j]+", status:"+cameraStatus[j]);
									// Only the exact string "online" counts as online. Any other
									// reply is treated as offline.
									Constants.CLOUD_CAMERA_STATUS status = cameraStatus[ j ].equals("online")?Constants.CLOUD_CAMERA_STATUS.ONLINE:Constants.CLOUD_CAMERA_STATUS.OFFLINE;
									// Maps the batch slot back to the list position. For i = 22,
									// slot j goes to index 20 + j.
									mCloudCameraListTmp2.get(i-(i%10)+j).setStatus(status);
								}
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
							// Rethrown so the interruption reaches runLoop's caller and can end
							// the loop.
							throw e;
						}		
						
					}
				}

				// Sorted into two groups: online cameras first, then offline ones. The stored
				// order is kept within each group, and every camera lands in exactly one group.
				mCloudCameraListTmp.clear();
				for( i = 0; i < jArray.length(); i++ )
				{
					// put online camera into front of mCloudCameraListTmp
					if(  mCloudCameraListTmp2.get(i).getStatus() == Constants.CLOUD_CAMERA_STATUS.ONLINE )
						mCloudCameraListTmp.add(mCloudCameraListTmp2.get(i));
				}
				
				for( i = 0; i < jArray.length(); i++ )
				{
					// then append offline cameras after them
					if(  mCloudCameraListTmp2.get(i).getStatus() == Constants.CLOUD_CAMERA_STATUS.OFFLINE )
						mCloudCameraListTmp.add(mCloudCameraListTmp2.get(i));
				}
				
				if( m_CameraComm != null)
				{
					// Only scheduled while CameraComm is still set, since it may have been cleared
					// during the batch queries.
					setTimerTask(100, 100);
				}
        	}
		};    	
    }

    /**
     * Calendar.MONTH is zero-based, so the month tests count from 0. rtn is false for any earlier
     * year. In the cutoff year it is false only when the month index is below 4 and the day is
     * below 30.
     */
    private boolean isTestDateLimited()
    {
    	boolean rtn = true;
    	
    	Calendar calendar = Calendar.getInstance();
    	int mYear = calendar.get(Calendar.YEAR);
    	int mMonth = calendar.get(Calendar.MONTH) ;
    	int mDay = calendar.get(Calendar.DAY_OF_MONTH);
    	if ( mYear <= 2014 && !( mYear == 2014 && mMonth >= 4 ) && !( mYear == 2014 && mMonth < 4 && mDay >= 30 ) )
		{
    		Log.i("ModaLog", "isTestDateLimited, "+mYear+" "+mMonth+" "+mDay+" return true");
    		rtn = false;
		}
    	else
    	{
    		Log.i("ModaLog", "isTestDateLimited, "+mYear+" "+mMonth+" "+mDay+" return false");
    	}
    	
    	return rtn;    	
    }

    public void toCameraCloudNScanListActivityHandle() {
        Intent in=new Intent();
        in.setClass(CameraCloudNScanListActivityWizard.this, CameraCloudNScanListActivity.class);
        startActivity(in);
        // finish() keeps this wizard step off the back stack.
        finish();
    }

    public void toWizardHomePageActivityHandle() {
        Log.d("ModaLog", "CameraCloudNScanListActivityWizard toWizardHomePageActivityHandle !!!");
        Intent in=new Intent();
        in.setClass(CameraCloudNScanListActivityWizard.this, WizardHomePageActivity.class);
        startActivity(in);
        finish();
    }
    
	/**
	 * Sends the ID/password XML for the application's current camera ID, not for the camera
	 * argument. Application state and stored preferences change only on an "OK" result.
	 */
	public void goSetAndSaveCameraPassword(final Camera camera, final Dialog dialog, final String password){
		mSetAndSaveCameraPasswordTask = new SmartPhoneAsyncTask<Void, Void, Object>(this,false,false){

			@Override
			protected Object doInBackground(Void... params) throws ConnectionException, ResponseException,
					InvalidNetworkException {
                String strXML="<IDPassword>"
                        +CecString.makeXmlElement("ID",mSmartphoneApplication.getCameraID())
                        +CecString.makeXmlElement("Password",password)
                        +"</IDPassword>";
                Log.i("ModaLog", "debuglog: CameraCloudNScanListActivity goSetAndSaveCameraPassword");

                mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);

				if(mBaseResponse.getResultStatus().equals("OK")){
					// set password success
					mSmartphoneApplication.setParentCameraPassword(password);
					mSmartphoneApplication.setCamera(camera);
					mSmartphoneApplication.setCameraPassword(password);

	                SaveCloudCameraToSharedPreference(
	                		mSmartphoneApplication.getCameraID(),
	                		camera.getName(), 
	                		password, String.valueOf(mSmartphoneApplication.getRememberPassSetting() ));
				}
				return mBaseResponse;
			}
			
			@Override
			protected boolean handleException(final Exception ex) {
				// The dialog is closed on failure too, so it never stays open after the task ends.
				dialog.cancel();
				return super.handleException(ex);
			}
			
			@Override
			protected void doOnSuccess(final Object result) {
				dialog.cancel();
				if(((BaseResponse)result).getResultStatus().equals("OK")){
					String cameraName = camera.getName();
					mSmartphoneApplication.saveCameraPassword("", cameraName);
					mCameraService.clearCameraList();
					// The navigation flags are checked in order (cloud preview, then NG wizard)
					// and cleared before navigating, so each one fires only once.
					if( bGotoCloudPreview )
					{
	                    bGotoCloudPreview = false;
	                    toPreviewATCCloudHandle();
					}
					else if (bGotoCloudNGWizard) {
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
	
	
    /**
     * The dialog appears only when no camera is selected or the selected camera's IP differs from
     * mCamer. Otherwise the method does nothing.
     */
    private void showNewPasswordDialog() {
    	if(mSmartphoneApplication.getCamera()==null
                || !mSmartphoneApplication.getCamera().getIp().equals(mCamer.getIp()) ) {
	    	Locale.getDefault().getLanguage();
			dialog = new Dialog(this);
	        android.view.WindowManager.LayoutParams lp; 
	        Window dialogWindow = dialog.getWindow();
	        lp = dialogWindow.getAttributes();
	        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	        // requestWindowFeature must run before setContentView, or Android throws.
	        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE);
	        dialog.setContentView(R.layout.item_new_password_dialog);
	        lp.width = (int) DataUtil.dip2px(CameraCloudNScanListActivityWizard.this, 260);
	        lp.y = (int) DataUtil.dip2px(CameraCloudNScanListActivityWizard.this, 20);
	        dialogWindow.setAttributes(lp);
	
	        dialog.show();	
	        
			TextView mtitle = (TextView)dialog.findViewById(R.id.item_message_dialog_title);
			mtitle.setText(mCamer.getName());
			
			Button cancel_btn = (Button)dialog.findViewById(R.id.item_message_dialog_cancel);
			Button ok_btn = (Button)dialog.findViewById(R.id.item_message_dialog_ok);
			final EditText password_input_et = (EditText)dialog.findViewById(R.id.item_dialog_new_password);
			final EditText confirm_input_et = (EditText)dialog.findViewById(R.id.item_dialog_confirm);
			
			// show the soft keyboard when either field gains focus
			password_input_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});
			
			confirm_input_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});
			
			cancel_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the list selection. Status polling and the timer are stopped before
					// logout so they do not run against a session that is ending.
					mCameraAdapter.setSelectIndex(-1);
					mCameraAdapter.notifyDataSetChanged();
					imm.hideSoftInputFromWindow(password_input_et.getWindowToken(), 0);
					if (timerCameraStatus != null) {
				           timerCameraStatus.cancel();
				           timerCameraStatus = null;
					}
					if (mGetCameraStatus != null){
						mGetCameraStatus.cancel(true);
						mGetCameraStatus = null;
					}
					goLogoutCamera(mCamer, dialog);
				}
			});
			ok_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String password = password_input_et.getText().toString().trim();
					String confirm = confirm_input_et.getText().toString().trim();
					// The accepted length is 6 to 32 characters after trimming. On a length or
					// mismatch error, only a toast is shown and the dialog stays open.
					if(password.length() >= 6 && password.length() <= 32){
						
						if(!password.equals(confirm)){
							MyToast.makeText(getApplicationContext(), getString(R.string.ID_InconsistentPassword), Toast.LENGTH_LONG).show();
						}else{
							imm.hideSoftInputFromWindow(password_input_et.getWindowToken(), 0);
							if (timerCameraStatus != null) {
						           timerCameraStatus.cancel();
						           timerCameraStatus = null;
							}
							if (mGetCameraStatus != null){
								mGetCameraStatus.cancel(true);
								mGetCameraStatus = null;
							}
							// Polling is stopped before the password task so no status pass
							// overlaps the setup request.
							goSetAndSaveCameraPassword(mCamer, dialog, password);
						}
						
					}else{
						MyToast.makeText(getApplicationContext(), getString(R.string.ID_PasswordLength8to63),Toast.LENGTH_LONG).show();
					}
				}
			});
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					Log.d("ModaLog", "showNewPasswordDialog, onKey:"+keyCode);
					// The Back key is consumed, so the dialog can only be closed through its
					// buttons or a finished task.
					return keyCode == KeyEvent.KEYCODE_BACK ? true : false;
				}
			});
    	}
    }
    
    public void goLogoutCamera(final Camera camera, final Dialog dialog) {
		mLogoutCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(this,false,false){

			@Override
			protected Object doInBackground(Void... params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.LOGOUT, "");
				return mBaseResponse;
			}
			
			@Override
			protected boolean handleException(final Exception ex) {
				dialog.cancel();
				return super.handleException(ex);
			}
			
			@Override
			protected void doOnSuccess(final Object result) {
				// On a non-OK reply the dialog is still closed, but the session is kept and no
				// navigation happens.
				dialog.cancel();
				if(((BaseResponse)result).getResultStatus().equals("OK")){
					mSmartphoneApplication.logout();
					mCameraService.resetHttpCount();
					SharedPreferences settings = getSharedPreferences("SETTING_INFO",
							Context.MODE_PRIVATE);
					// commit() writes synchronously, so FIRSTRUN is stored before the background
					// service stops and the activity switches.
					settings.edit().putBoolean("FIRSTRUN", true).commit();
					
					mSmartphoneApplication.stopBackgroundService();
					mCameraService.closeDatagramSocket();
					toScanListHandle();
				}
			}			
		};	
		mLogoutCameraTask.execute();
	}	
    

    public void toPreviousActivityHandle() {
        Intent in=new Intent();
        // The FROM extra tells the next activity which screen started it.
        in.putExtra("FROM","CameraCloudNScanListActivityWizard.java");
        in.setClass(CameraCloudNScanListActivityWizard.this, ScanApListActivityWizard.class);
        startActivity(in);
        finish();
    }
	    
    
    
    private void showConnectCloudDialog() {
        Log.d("ModaLog","CameraCloudNScanListActivityWizard, showConnectCloudDialog!");
        Locale.getDefault().getLanguage();
        dialog = new Dialog(this);
        android.view.WindowManager.LayoutParams lp; 
        Window dialogWindow = dialog.getWindow();
        lp = dialogWindow.getAttributes();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE);
        // Same window setup as the password dialog. Both buttons below only dismiss it, and Back
        // is consumed.
        dialog.setContentView(R.layout.item_wizard_ap_password_dialog);
        lp.width = (int) DataUtil.dip2px(CameraCloudNScanListActivityWizard.this, 260);
        lp.y = (int) DataUtil.dip2px(CameraCloudNScanListActivityWizard.this, 20);
        dialogWindow.setAttributes(lp);

        dialog.show();  
        
        TextView mtext = (TextView)dialog.findViewById(R.id.item_message_dialog_text);
        
        TextView mtitle = (TextView)dialog.findViewById(R.id.item_message_dialog_title);
        mtitle.setText(getString(R.string.app_name));
        mtext.setText("Exit Setup Wizard");

        Button cancel_btn = (Button)dialog.findViewById(R.id.item_message_dialog_cancel);
        Button ok_btn = (Button)dialog.findViewById(R.id.item_message_dialog_ok);
        final EditText password_input_et = (EditText)dialog.findViewById(R.id.item_dialog_new_password);
        password_input_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                Log.d("ModaLog", "ScanApListActivityWizard, onKey:"+keyCode);
                return keyCode == KeyEvent.KEYCODE_BACK ? true : false;
            }
        });

    }
    
}
