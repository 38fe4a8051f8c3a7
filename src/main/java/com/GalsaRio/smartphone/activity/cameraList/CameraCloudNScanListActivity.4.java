package com.GalsaRio.smartphone.activity.cameraList;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.ErrorResponse;
import com.Jalvotro.smartphone.pojo.LoginResponse;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.CecString;
import com.Jalvotro.smartphone.util.ItemUtil;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.chicony.jalvotro.libraries.CameraComm;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

public class CameraCloudNScanListActivity extends Activity implements CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener
{
	/**
	 * This is static, so every instance shares it. The background task writes it before the
	 * application copy is set.
	 */
	private static boolean bH264Path = true;

	private SmartPhoneAsyncTask<Void, Void, Object> mLoginCameraTask;	
	private boolean bGotoCloudPreview = false;
	private SmartphoneApplication mSmartphoneApplication;
	private CameraService mCameraService;  
	private LoginResponse mLoginResponse; 
	private BaseResponse mBaseResponse;
	private Camera mCamer;
	private String mPowerFrequencyInMobileLocale = null;


    public void callLoginCameraApi(final Camera camera, final Dialog dialog, final String password)
    {
    		mLoginCameraTask = new SmartPhoneAsyncTask<Void,Void,Object>(this,false,false)
            {
                @Override
                protected Object doInBackground(Void params)
                throws ConnectionException, ResponseException, InvalidNetworkException
                {
                	Log.d("ModaLog", "CameraCloudNScanListActivity callLoginCameraApi doInBackground camera:"+String.valueOf(camera));

		            // Both branches currently log in over the H264 path
		            if (getAvaiProceNumInfo() < 2
		    		        && (getCpuProcessorNumInfo() < 1)
		    		        && (getCpuBogoMIPSInfo() < 1000))
		    	    {
		    	    	bH264Path = true;
		    	        mLoginResponse = mCameraService.loginCamera(camera, password, bH264Path);
		    	    }
		    	    else
		    	    {
		    	    	bH264Path = true;  	
		    	        mLoginResponse = mCameraService.loginCamera(camera, password, bH264Path);
		    	    }
                	
                	// An empty session key ends the login here, before any camera state is stored.
                	// The ResponseException with code "-10" is returned as the task result, not
                	// thrown.
                	if(mLoginResponse.getSession().equals("")){ 
                        ErrorResponse ErrResponse = new ErrorResponse();
                        ErrResponse.setErrorCode("-10");
                        return new ResponseException(ErrResponse);
                	}                	

                	// Only an "OK" status stores state and configures the camera. Any other status
                	// returns the response unchanged, and doOnSuccess then shows the
                	// connect-failure toast.
                	if(mLoginResponse.getResultStatus().equals("OK")){                    
                		camera.setMode(mLoginResponse.getMode());
                		// Save camera info
    		            if(mLoginResponse.getFwVer() != null && mLoginResponse.getModel() !=  null){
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
    		      
    		            Log.i("ModaLog", "CameraInfo AvailableProcessors >>> " +getAvaiProceNumInfo());
    		            Log.i("ModaLog", "CameraInfo processornum >>> " + getCpuProcessorNumInfo());
    		            Log.i("ModaLog", "CameraInfo CpuBogoMIPS >>> " + getCpuBogoMIPSInfo());
    		            Log.i("ModaLog", "CameraInfo H264Path >>> " + mSmartphoneApplication.getH264Path());    		           
    		            Log.i("ModaLog", "CameraInfo camera.getMode() >>> " + camera.getMode());
    		            Log.i("ModaLog", "CameraInfo Android Os.SDK_INT>>> " + Build.VERSION.SDK_INT);
    		            Log.i("ModaLog", "CameraInfo Android Os.RELEASE>>> " + Build.VERSION.RELEASE);
    		            
                        // setCamera must run first, because the two lines after it modify the
                        // object returned by getCamera().
                        mSmartphoneApplication.setCamera(camera);
                        mSmartphoneApplication.getCamera().setMac(mSmartphoneApplication.getMAC());
                        mSmartphoneApplication.getCamera().setName(mSmartphoneApplication.getCameraName());
                        mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
                        mSmartphoneApplication.setCameraPassword(password);

                        // mCamer is updated separately from the application's camera. A null or
                        // empty name from the camera leaves its existing name in place.
                        mCamer.setMac(mSmartphoneApplication.getMAC());
                        if (mSmartphoneApplication.getCameraName() != null && mSmartphoneApplication.getCameraName().length()>0)
                        {
                            mCamer.setName(mSmartphoneApplication.getCameraName());
                        }
                        Log.d("ModaLog", "CameraCloudNScanListActivity callLoginCameraApi mCamer.getName():" + mCamer.getName() + ",getRememberPassSetting:" + mSmartphoneApplication.getRememberPassSetting());
                        // The remember-password flag is stored as its string form.
                        SaveCloudCameraToSharedPreference(mSmartphoneApplication.getCameraID(),mCamer.getName(), password, String.valueOf(mSmartphoneApplication.getRememberPassSetting()));
                        
                        // The TV system and mobile settings are pushed only on the normal preview
                        // path, never when heading to cloud preview.
                        if(!bGotoCloudPreview){
                            // Set TV system first
                            if (mPowerFrequencyInMobileLocale != null)
                            {
            		        	// The request body is a single TVSystem element built from the
            		        	// locale power frequency. The reply kept in mBaseResponse is not
            		        	// checked here.
            		        	String strXML  = ""; 
            		        	strXML += CecString.makeXmlElement("TVSystem", mPowerFrequencyInMobileLocale);
            		        	Log.i("ModaLog", "After Login, set TV system: " + strXML);
            		        	mBaseResponse = mCameraService.setCameraGeneralSetup(strXML); 	
                            }                     
                            
                            setMobileSettingToCamera();

                        }
                	}

                	return mLoginResponse;
                }   
                
                @Override
                protected boolean handleException(Exception ex)
                {
                    boolean result = false;
                    Log.e("ModaLog", "CameraCloudNScanListActivity callLoginCameraApi Exception ex:" + ex);
                    if(ex instanceof ResponseException)
                    {
                        if(dialog!=null){
                            dialog.cancel();
                        }
                        String errorCode = ((ResponseException) ex).getErrorResponse().getErrorCode();
                        
                        if(errorCode.equals("-1")){
                            //Incorrect Password
                            ItemUtil.showAlert(CameraCloudNScanListActivity.this, getString(R.string.ID_IncorrectPassword), new View.OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                    showPassWord4OnlyLoginDialog();
                                }
                            });
                        	
                        }
                        else if(errorCode.equals("-9")){
                            //Camera occupied
                            ItemUtil.showAlert(CameraCloudNScanListActivity.this, getString(R.string.ID_CameraOccupied), new View.OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                    DoRefreshCloudOrRescanDirect();
                                }
                            });
                        }
                    }
                    else
                    {
                        Log.e("ModaLog", "CameraCloudNScanListActivity: callLoginCameraApi ex:" + ex);
                        DoRefreshCloudOrRescanDirect();
                        result = super.handleException(ex);
                    }
                    return result;
                }
                
                @Override
                protected void doOnSuccess(Object result)
                {                    
                	Log.d("ModaLog", "CameraCloudNScanListActivity callLoginCameraApi doOnSuccess result:"+result+",camera:"+String.valueOf(camera));

                    // A result that reaches here is cast to LoginResponse.
                    if(((LoginResponse)result).getResultStatus().equals("OK")){
                            // Update password of camera in list
                                if(dialog!=null){
                                    dialog.cancel();
                                }
                                String Cameraname=mSmartphoneApplication.getCameraName();
                                // The stored password is keyed by the camera name just saved from
                                // the login response. It is rewritten only when it differs.
                                if(!mSmartphoneApplication.getCameraPassword(Cameraname).equals(password)){
                                    mSmartphoneApplication.saveCameraPassword(password,Cameraname);
                                }
                        // The cached camera list is cleared before leaving for either preview
                        // screen.
                        mCameraService.clearCameraList();
                        if(bGotoCloudPreview){
                        	// The flag is reset, so the next login goes to the normal preview
                        	// unless it is set again.
                        	bGotoCloudPreview = false;
                        	toPreviewATCCloudHandle();
                        }else
                        {
                            toPreviewHandle(); 
                        }

                    }
                    else
                    {
                    	MyToast.makeText(CameraCloudNScanListActivity.this, getString(R.string.ID_ConnectCameraFail), Toast.LENGTH_SHORT).show();
                    	DoRefreshCloudOrRescanDirect();
                    }
                }
                
                @Override
                protected void onPostExecute(Object result)
                {
                    super.onPostExecute(result);
                    // A network exception delivered as the result also triggers a refresh, after
                    // the base class has run.
                    if (result instanceof InvalidNetworkException
                        || result instanceof ConnectionException)
                    {
                    	DoRefreshCloudOrRescanDirect();
                    }
                }
            };
            
            // Each call replaces mLoginCameraTask with the newest task.
            mLoginCameraTask.execute();
    }

}
