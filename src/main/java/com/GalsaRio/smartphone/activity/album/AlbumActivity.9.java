package com.GalsaRio.smartphone.activity.album;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.PhoneMainActivity;
import com.GalsaRio.smartphone.activity.SmartphoneActivity;
import com.GalsaRio.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.http.SmartphoneHttpClient;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.Video;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.CommonHttpClient;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Timer;

/**
 * Album screen with save/delete selection, plus a shutdown path that dismisses every connected
 * camera before returning to the camera list.
 */
public class AlbumActivity extends SmartphoneActivity implements
        CommonHttpClient.OnDownLoadListener, SmartphoneHttpClient.OnDownLoadListener2 {
    private SmartphoneApplication mSmartphoneApplication;
    private PhoneMainActivity mPhoneMainActivity;
    private LinearLayout mAlbumConfirmLinearLayout;
    private LinearLayout mSelectAllLinearLayout;
    private LinearLayout mDeSelectAllLinearLayout;
    private ImageView mSelectAllFileImage;
    private ImageView mDisSelectAllFileImage;      
    private ImageView mSaveFileImage;
    private ImageView mDeleteFileImage;
    private ImageView mBackImage;
    private Timer cameraStatusTimer;
    private GetCameraStatus mGetCameraStatus;
    private List<Camera> mCameraList;
    private CameraService mCameraService;
    private BaseResponse mBaseResponse;
    private List<Video> mVideoDeleteList;//用戶點選要刪除的video列表
    private List<Video> mCarVideoDeleteList;//用戶點選要刪除的carVideo列表
    private Constants.RemoteControlAction mAction;
    private SmartPhoneAsyncTask<Void, Void, BaseResponse> mDismissCamera;
    /**
     * Built once, when the class loads, from the external storage root. appendLog writes to this
     * file.
     */
    private static final String DEBUG_SAVEFILE_PATH=Environment.getExternalStorageDirectory().getPath()+"/DCIM"+"/Texet Care/DebugLog.txt";

    /**
     * Stops camera status polling. A cancelled Timer cannot be scheduled again, so both fields are
     * nulled, and a second call does nothing.
     */
    private void beforeRescanAction() {
        if (cameraStatusTimer != null) {
            cameraStatusTimer.cancel();
            cameraStatusTimer = null;
        }
        if (mGetCameraStatus != null) {
            // true lets a status task that is already running be interrupted.
            mGetCameraStatus.cancel(true);
            mGetCameraStatus = null;
        }
    }


    /**
     * A "press" drawable marks the active button. Here select-none is shown pressed, and the
     * select-all bar replaces the deselect bar.
     */
    private void showDisSelectAllLayout() {       
        mSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_on);
        mDisSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_off_press);
        mSaveFileImage.setBackgroundResource(R.drawable.btn_save_mobile);
        mDeleteFileImage.setBackgroundResource(R.drawable.btn_delete);
        mBackImage.setBackgroundResource(R.drawable.btn_cancel);
        
        mDeSelectAllLinearLayout.setVisibility(View.GONE);
        mSelectAllLinearLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Makes the same drawable and visibility changes as showDisSelectAllLayout.
     */
    public void showStateIsNotSelectAllLayout() {        
        mSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_on);
        mDisSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_off_press);
        mSaveFileImage.setBackgroundResource(R.drawable.btn_save_mobile);
        mDeleteFileImage.setBackgroundResource(R.drawable.btn_delete);
        mBackImage.setBackgroundResource(R.drawable.btn_cancel);
        
        mDeSelectAllLinearLayout.setVisibility(View.GONE);
        mSelectAllLinearLayout.setVisibility(View.VISIBLE);
    }
    
    private void showSaveSelectLayout() {
        mSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_on);
        mDisSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_off);
        mSaveFileImage.setBackgroundResource(R.drawable.btn_save_mobile_press);
        mDeleteFileImage.setBackgroundResource(R.drawable.btn_delete);
        mBackImage.setBackgroundResource(R.drawable.btn_cancel);
    }
    
    private void showDeleteSelectLayout() {
        mSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_on);
        mDisSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_off);
        mSaveFileImage.setBackgroundResource(R.drawable.btn_save_mobile);
        mDeleteFileImage.setBackgroundResource(R.drawable.btn_delete_press);
        mBackImage.setBackgroundResource(R.drawable.btn_cancel);
    }
    
    /**
     * Hides the confirm bar and shows only the cancel button as pressed.
     */
    private void showBackAndCancelSelectLayout() {
        mAlbumConfirmLinearLayout.setVisibility(View.GONE);
        mSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_on);
        mDisSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_off);
        mSaveFileImage.setBackgroundResource(R.drawable.btn_save_mobile);
        mDeleteFileImage.setBackgroundResource(R.drawable.btn_delete);
        mBackImage.setBackgroundResource(R.drawable.btn_cancel_press);
    }
    
    /**
     * Keeps only the latest entry. An existing file is deleted and recreated before writing, so
     * the append flag below never adds to older text. IO failures are printed and swallowed, so
     * callers never see them.
     */
    public static void appendLog(String text) {
        File logFile = new File(DEBUG_SAVEFILE_PATH);
        // If the folder in the path does not exist, createNewFile throws, and the FileWriter below
        // fails as well. Both failures are only printed.
        if (!logFile.exists()) {
          try {
            logFile.createNewFile();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }else{
        	try {
              logFile.delete();
              logFile.createNewFile();
            } catch (IOException e) {
              e.printStackTrace();
            }
        }

        try {           
          //BufferedWriter for performance, true to set append to file flag          
          BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));               
          buf.append(text);         
          buf.newLine();
          buf.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    
    /**
     * Dismisses one camera per task and starts a new task until mCameraList is empty. It then logs
     * out and returns to the camera list. Each run takes the last entry, so the application's 4in1
     * slot indices must match mCameraList positions.
     */
    private void dismissAllCamerasBack2HomePage(){
    	mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {

            @Override
            protected BaseResponse doInBackground(Void param)
                    throws ConnectionException, ResponseException,
                    InvalidNetworkException {
            	BaseResponse response = null;
            	Log.e("ModaLog", "dismissAllCamerasBack2HomePage >>mCameraList.size()="+mCameraList.size());
            	// Every camera except the last is sent DIRECT_RESTART, and the final one gets
            	// LOGOUT. With 3 cameras this means restart index 2, restart index 1, then logout
            	// index 0.
            	if(mCameraList.size()>=2){
            		mAction = Constants.RemoteControlAction.DIRECT_RESTART;
                    String ip = mSmartphoneApplication.getCamera4in1(mCameraList.size()-1).getIp();
                    String port = mSmartphoneApplication.getCamera4in1(mCameraList.size()-1).getPort();
                    String session = mSmartphoneApplication.getSessionKey4in1(mCameraList.size()-1);
                    // The entry is removed before the request is sent, so a failing request still
                    // shrinks the list and the chain ends.
                    mCameraList.remove(mCameraList.size()-1);
                    mBaseResponse = mCameraService.dismissCamera4in1(ip, port, session, mAction);
                    response = mBaseResponse;
            	}else if(mCameraList.size()>0){
            		mAction = Constants.RemoteControlAction.LOGOUT;
                    String ip = mSmartphoneApplication.getCamera4in1(mCameraList.size()-1).getIp();
                    String port = mSmartphoneApplication.getCamera4in1(mCameraList.size()-1).getPort();
                    String session = mSmartphoneApplication.getSessionKey4in1(mCameraList.size()-1);
                    mCameraList.remove(mCameraList.size()-1);
                    mBaseResponse = mCameraService.dismissCamera4in1(ip, port, session, mAction);
                    response = mBaseResponse;
            	}               
            	// The result is null only when the list was already empty, and doOnSuccess treats
            	// that as finished.
            	return response;
            }

            @Override
            protected void getErrorCode(String error) {

            }

            @Override
            protected boolean handleException(Exception e) {
            	Log.e("ModaLog", "dismissAllCamerasBack2HomePage handleException ex="+e);
            	boolean handled = false;
                if (mAction.equals(Constants.RemoteControlAction.OFF_4IN1)) {
                	Log.e("ModaLog", "dismissAllCamerasBack2HomePage handleException OFF_4IN1");
                	if(mCameraList.size()>0){
                		dismissAllCamerasBack2HomePage();
                	}else{
                		mSmartphoneApplication.logout();
                        mCameraService.resetHttpCount();
                        // Marks the next launch as a first run. commit writes synchronously,
                        // before this activity finishes.
                        final SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
                        settings.edit().putBoolean("FIRSTRUN", true).commit();
                        mSmartphoneApplication.stopBackgroundService();
                        mCameraService.closeDatagramSocket();
                        // The phone leaves the camera's access point only in DIRECT mode.
                        if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
                      	  CameraCloudNScanListActivity.exitConnectOrigAP();
                        }
                        Intent in = new Intent();
                        in.setClass(AlbumActivity.this,
                                CameraCloudNScanListActivity.class);
                        // CLEAR_TOP removes activities above an existing camera list instance.
                        // PhoneMainActivity is then finished explicitly, after this activity.
                        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(in);
                        finish();                        
                        mPhoneMainActivity=mSmartphoneApplication.getPhoneMainActivity();
                        mPhoneMainActivity.finish();
                	}                   
                } else if (mAction.equals(Constants.RemoteControlAction.DIRECT_RESTART)) {
                	Log.e("ModaLog", "dismissAllCamerasBack2HomePage handleException DIRECT_RESTART");
                	if(mCameraList.size()>0){
                		dismissAllCamerasBack2HomePage();
                	}else{
                		mSmartphoneApplication.logout();
                        mCameraService.resetHttpCount();
                        final SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
                        settings.edit().putBoolean("FIRSTRUN", true).commit();
                        mSmartphoneApplication.stopBackgroundService();
                        mCameraService.closeDatagramSocket();
                        if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
                      	  CameraCloudNScanListActivity.exitConnectOrigAP();
                        }
                        Intent in = new Intent();
                        in.setClass(AlbumActivity.this,
                                CameraCloudNScanListActivity.class);
                        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(in);
                        finish();                        
                        mPhoneMainActivity=mSmartphoneApplication.getPhoneMainActivity();
                        mPhoneMainActivity.finish();
                	}  
                } else if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
                	Log.e("ModaLog", "dismissAllCamerasBack2HomePage handleException LOGOUT");
                	if(mCameraList.size()>0){
                		dismissAllCamerasBack2HomePage();
                	}else{
                		mSmartphoneApplication.logout();
                        mCameraService.resetHttpCount();
                        final SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
                        settings.edit().putBoolean("FIRSTRUN", true).commit();
                        mSmartphoneApplication.stopBackgroundService();
                        mCameraService.closeDatagramSocket();
                        if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
                      	  CameraCloudNScanListActivity.exitConnectOrigAP();
                        }
                        Log.e("ModaLog", "dismissAllCamerasBack2HomePage handleException LOGOUT PreviewQuadviewActivity finish!!");
                        Intent in = new Intent();
                        in.setClass(AlbumActivity.this,
                                CameraCloudNScanListActivity.class);
                        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(in);
                        finish();       
                        mPhoneMainActivity=mSmartphoneApplication.getPhoneMainActivity();
                        mPhoneMainActivity.finish();
                	}  
                } else {
                    handled = super.handleException(e);
                }
                return handled;
            }
            
            @Override
            protected void doOnSuccess(BaseResponse result) {
            	Log.i("ModaLog", "dismissAllCamerasBack2HomePage doOnSuccess result="+result);
            	// A null result means no camera was left to dismiss, so the app goes straight to
            	// the camera list.
            	if (result == null) {
            		mSmartphoneApplication.logout();
                    mCameraService.resetHttpCount();
                    final SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
                    settings.edit().putBoolean("FIRSTRUN", true).commit();
                    mSmartphoneApplication.stopBackgroundService();
                    mCameraService.closeDatagramSocket();
                    if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
                  	  CameraCloudNScanListActivity.exitConnectOrigAP();
                    }
                    Intent in = new Intent();
                    in.setClass(AlbumActivity.this,
                            CameraCloudNScanListActivity.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(in);
                    finish();                   
                    mPhoneMainActivity=mSmartphoneApplication.getPhoneMainActivity();
                    mPhoneMainActivity.finish();
                } else if (result.getResultStatus().equals("OK")) {
                	 if (mAction.equals(Constants.RemoteControlAction.DIRECT_RESTART)) {
                		 Log.e("ModaLog", "dismissAllCamerasBack2HomePage doOnSuccess DIRECT_RESTART");
                		 if(mCameraList.size()>0){
                     		 dismissAllCamerasBack2HomePage();
                     	 }  else{
                     		 
                     		SharedPreferences settings;                 		
                     		mSmartphoneApplication.logout();
                             mCameraService.resetHttpCount();
                             settings = getSharedPreferences("SETTING_INFO", 0);
                             settings.edit().putBoolean("FIRSTRUN", true).commit();
                             mSmartphoneApplication.stopBackgroundService();
                             mCameraService.closeDatagramSocket();
                             if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
                           	  CameraCloudNScanListActivity.exitConnectOrigAP();
                             }
                             Intent in1 = new Intent();
                             in1.setClass(AlbumActivity.this,
                                     CameraCloudNScanListActivity.class);
                             in1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                             startActivity(in1);
                             finish();
                             mPhoneMainActivity=mSmartphoneApplication.getPhoneMainActivity();
                             mPhoneMainActivity.finish();
                     	 }  
                     } else if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
                    	 Log.e("ModaLog", "dismissAllCamerasBack2HomePage doOnSuccess LOGOUT");
                    	 if(mCameraList.size()>0){
                     		 dismissAllCamerasBack2HomePage();
                     	 }  else{
                     		SharedPreferences settings;                      		
                     		mSmartphoneApplication.logout();
                             mCameraService.resetHttpCount();
                             settings = getSharedPreferences("SETTING_INFO", 0);
                             settings.edit().putBoolean("FIRSTRUN", true).commit();
                             mSmartphoneApplication.stopBackgroundService();
                             mCameraService.closeDatagramSocket();
                             if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
                           	  CameraCloudNScanListActivity.exitConnectOrigAP();
                             }
                             Intent in2 = new Intent();
                             in2.setClass(AlbumActivity.this,
                                     CameraCloudNScanListActivity.class);
                             in2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                             startActivity(in2);
                             finish();       
                             mPhoneMainActivity=mSmartphoneApplication.getPhoneMainActivity();
                             mPhoneMainActivity.finish();
                     	 }                   	
                     }                    
                }
            }
        };
        mDismissCamera.execute();
    }
    
    /**
    *从video列表(albumStatus==1)或carVideo列表(其他值)中取第index个文件,拼成<File>标签;每次处理的文件数固定为1
    */ 
   private String getVideoOrCarVideoUrl(int index,StringBuilder sBuilder,int albumStatus){
   	String strUrl="";
   	if(albumStatus==1){
   		// The selector is the constant 1, so only case 1 runs. Each call yields one <File> tag and
   		// leaves sBuilder unchanged.
   		switch (1) {
   		case 1://只上传一个文件
   			// index must be valid for mVideoDeleteList, or get throws IndexOutOfBoundsException.
   			strUrl="<File>"+ mVideoDeleteList.get(index).getUri()+ "</File>";
   			break;

   		case 2://一次上传两个
   			// index+1 is read only when it lies inside the list. With size 5, index 3 gives two
   			// tags and index 4 gives one.
   			if(index<mVideoDeleteList.size()-1){					
   				// sBuilder is appended to, not cleared, so these tags join whatever it already
   				// holds.
   				sBuilder.append("<File>"+ mVideoDeleteList.get(index).getUri()+ "</File>");
   				sBuilder.append("<File>"+ mVideoDeleteList.get(index+1).getUri()+ "</File>");
   				strUrl=sBuilder.toString();
   			}else{
   				sBuilder.append("<File>"+ mVideoDeleteList.get(index).getUri()+ "</File>");
   				strUrl=sBuilder.toString();
   			}
   			break;

   		case 3://一次上传三个
   			// The same bound applies for three tags. With size 5, index 2 gives three tags, index
   			// 3 gives two, and index 4 gives one.
   			if(index<mVideoDeleteList.size()-2){					
   				sBuilder.append("<File>"+ mVideoDeleteList.get(index).getUri()+ "</File>");
   				sBuilder.append("<File>"+ mVideoDeleteList.get(index+1).getUri()+ "</File>");
   				sBuilder.append("<File>"+ mVideoDeleteList.get(index+2).getUri()+ "</File>");
   				strUrl=sBuilder.toString();
   			}else{
   				if(index<mVideoDeleteList.size()-1){						
   					sBuilder.append("<File>"+ mVideoDeleteList.get(index).getUri()+ "</File>");
   					sBuilder.append("<File>"+ mVideoDeleteList.get(index+1).getUri()+ "</File>");
   					strUrl=sBuilder.toString();
   				}else{
   					sBuilder.append("<File>"+ mVideoDeleteList.get(index).getUri()+ "</File>");
   					strUrl=sBuilder.toString();
   				}
   			}
   			break;

   		default://默认只上传一个文件
   			strUrl="<File>"+ mVideoDeleteList.get(index).getUri()+ "</File>";
   			break;
   		}
   	}else{
   		switch (1) {
   		case 1://只上传一个文件
   			// The same index rule applies here, checked against mCarVideoDeleteList.
   			strUrl="<File>"+ mCarVideoDeleteList.get(index).getUri()+ "</File>";
   			break;

   		case 2://一次上传两个
   			if(index<mCarVideoDeleteList.size()-1){					
   				sBuilder.append("<File>"+ mCarVideoDeleteList.get(index).getUri()+ "</File>");
   				sBuilder.append("<File>"+ mCarVideoDeleteList.get(index+1).getUri()+ "</File>");
   				strUrl=sBuilder.toString();
   			}else{
   				sBuilder.append("<File>"+ mCarVideoDeleteList.get(index).getUri()+ "</File>");
   				strUrl=sBuilder.toString();
   			}
   			break;

   		case 3://一次上传三个
   			if(index<mCarVideoDeleteList.size()-2){					
   				sBuilder.append("<File>"+ mCarVideoDeleteList.get(index).getUri()+ "</File>");
   				sBuilder.append("<File>"+ mCarVideoDeleteList.get(index+1).getUri()+ "</File>");
   				sBuilder.append("<File>"+ mCarVideoDeleteList.get(index+2).getUri()+ "</File>");
   				strUrl=sBuilder.toString();
   			}else{
   				if(index<mCarVideoDeleteList.size()-1){						
   					sBuilder.append("<File>"+ mCarVideoDeleteList.get(index).getUri()+ "</File>");
   					sBuilder.append("<File>"+ mCarVideoDeleteList.get(index+1).getUri()+ "</File>");
   					strUrl=sBuilder.toString();
   				}else{
   					sBuilder.append("<File>"+ mCarVideoDeleteList.get(index).getUri()+ "</File>");
   					strUrl=sBuilder.toString();
   				}
   			}
   			break;

   		default://默认只上传一个文件
   			strUrl="<File>"+ mCarVideoDeleteList.get(index).getUri()+ "</File>";
   			break;
   		}
   	}			
		
		return strUrl;
   }
}
