package com.GalsaRio.smartphone.activity.wizard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.Jalvotro.smartphone.ApiConstant;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CloudCamera;
import com.Jalvotro.smartphone.rtsp.BusyRunnable;
import com.Jalvotro.smartphone.util.ItemUtil;
import com.Jalvotro.smartphone.util.JSONSharedPreferences;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.chicony.jalvotro.libraries.CameraComm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wizard screen that reacts to CameraComm events and keeps a list of cloud cameras in shared
 * preferences under "SMARTPHNOE_"/"CLOUDCAMERA". Each entry has CameraID, CameraName and Password,
 * with the most recently saved entry at index 0.
 */
public class ScanApListActivityWizard extends Activity implements CameraComm.CameraCommEventListener,
        CameraComm.MessageLoggerListener {


	/**官方SDK*/
	private CameraComm m_CameraComm = null;
    private boolean m_Initialized = false;
    private boolean m_Error = false;
    private boolean m_Connected = false;
    private boolean m_InPreview = false;
    private byte m_RecevedRawData[] = new byte[500];

    /**cloudcamera 上线D线程*/
    private Thread statusThread = null;
    private BusyRunnable statusRunnable = null;
    private SmartPhoneAsyncTask<Void, String, Void> mRefreshATCCloudCameraStatusTask;
    private boolean bCheckCloudCameraStatus = true;


	private String camPas="";
	private CloudCamera mCloudCamera;
	private SmartphoneApplication mSmartphoneApplication;
	private boolean bManualSelctWifiApFlag = false;

	/**本地变量读取cpu info*/
    private int getCpuBogoMIPSInfo() {

        StringBuffer sb = new StringBuffer();
        sb.append("abi: ").append(Build.CPU_ABI).append("\n");
        if (new File("/proc/cpuinfo").exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(
                        new File("/proc/cpuinfo")));
                String aLine;
                while ((aLine = br.readLine()) != null) {
                    sb.append(aLine + "\n");
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
            	e.printStackTrace();
            }
        }
        String str = sb.toString();
        String str_sub1="BogoMIPS";
        String str_sub2=".";
        String str_sub4="\n";
        int str_index=0;
        int str_index_End=0;
        int Cont_len_num=0;

        try {
        	str_index = str.indexOf(str_sub1);
            str_index_End = str.indexOf(str_sub2, str_index);
            if(str_index_End==-1) //沒有小數點,改找行尾
            	str_index_End = str.indexOf(str_sub4, str_index);
            // 跳過 "BogoMIPS" 後面的分隔字元與冒號
        	str = str.substring(str_index+str_sub1.length()+2, str_index_End);
            str = str.trim();
            Cont_len_num = Integer.parseInt(str);
        } catch ( NullPointerException e) {
        	e.printStackTrace();
        } catch ( IndexOutOfBoundsException e) {
        	e.printStackTrace();
        } catch (NumberFormatException e) {
        	e.printStackTrace();
        }

		return Cont_len_num;
    }
    private int getCpuProcessorNumInfo() {

        StringBuffer sb = new StringBuffer();
        sb.append("abi: ").append(Build.CPU_ABI).append("\n");
        if (new File("/proc/cpuinfo").exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(
                        new File("/proc/cpuinfo")));
                String aLine;
                while ((aLine = br.readLine()) != null) {
                    sb.append(aLine + "\n");
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
            	e.printStackTrace();
            }
        }
        String str = sb.toString();
        String str_sub1="processor";
        String str_sub3="\n";

        int str_index=0;
        int str_index_End=0;
        int Cont_len_num=0;

        try {
        	// The last "processor" line carries the highest index. Processors are numbered from 0,
        	// so a listing of 0 to 7 yields 7, one less than the core count. The method returns 0
        	// if the key is absent or unparsable.
        	str_index = str.lastIndexOf(str_sub1); //有時候CPU核數太大,找最後再來substring
        	if(str_index==-1)
        	{
        		return Cont_len_num;
        	}
			try {
				str_index_End = str.indexOf(str_sub3, str_index);

			} catch (NullPointerException e) {
				e.printStackTrace();
				return Cont_len_num;
			}
        	try {
        		// 跳過 "processor" 後面的分隔字元與冒號
        		str = str.substring(str_index+str_sub1.length()+2, str_index_End);

			} catch (NullPointerException e) {
				e.printStackTrace();
				return Cont_len_num;
			} catch ( IndexOutOfBoundsException e) {
				e.printStackTrace();
				return Cont_len_num;
			}
            str = str.trim();
            Cont_len_num = Integer.parseInt(str);
        } catch ( NullPointerException e) {
        	e.printStackTrace();
        } catch (NumberFormatException e) {
        	e.printStackTrace();
        }
        return Cont_len_num;
    }
    private int getAvaiProceNumInfo() {
    	int num=0;

    	// availableProcessors never returns less than one.
    	num=Runtime.getRuntime().availableProcessors();
    	return num;
    }
    void getScreenSizeandDensity(){
    	int screenWidth=0,screenHeight=0;
    	int densityDpi;
    	float density;
    	DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;  // 屏幕宽度（像素）
        screenHeight = metric.heightPixels;  // 屏幕高度（像素）
        density = metric.density;  // 屏幕密度（0.75 / 1.0 / 1.5）
        densityDpi = metric.densityDpi;  // 屏幕密度DPI（120 / 160 / 240）

		Log.i("ModaLog","Debuglog: getScreenSizeandDensity width="+screenWidth+
				" height="+screenHeight+
				" density="+density+
				" densityDpi="+densityDpi);
    }
    //check internet connection
	public boolean checkInternetConnection() {
		 ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		  NetworkInfo ni = cm.getActiveNetworkInfo();
		  boolean bRetConnected=false;
		  // Returns false when there is no active network, because getActiveNetworkInfo then
		  // returns null.
		  if (ni != null && ni.isConnected()) {
			  bRetConnected = ni.isConnected();
		  }else{
			  bRetConnected=false;
		  }
		  return bRetConnected;
	}
	//verify local JSONArray's creation , read and write
	void verifyJSONArrayReadWriteFunction(){

		try{
			String  strCloudJson="[{\"CameraID\":\"cnyd893da005\",\"CameraName\":\"myCam0\",\"Password\":\"0000\"}," +
					"{\"CameraID\":\"cnyd893da00a\",\"CameraName\":\"myCam1\",\"Password\":\"1111\"}," +
					"{\"CameraID\":\"cnyd893da00b\",\"CameraName\":\"myCam2\",\"Password\":\"2222\"}," +
					"{\"CameraID\":\"cnyd893da00c\",\"CameraName\":\"myCam3\",\"Password\":\"3333\"}," +
					"{\"CameraID\":\"cnyd893da00d\",\"CameraName\":\"myCam4\",\"Password\":\"4444\"}," +
					"{\"CameraID\":\"cnyd893da00e\",\"CameraName\":\"myCam5\",\"Password\":\"5555\"}," +
					"{\"CameraID\":\"cnyd893da00f\",\"CameraName\":\"myCam6\",\"Password\":\"6666\"}," +
					"{\"CameraID\":\"cnyd893da00g\",\"CameraName\":\"myCam7\",\"Password\":\"7777\"}]";
			final JSONArray jArray = new JSONArray(strCloudJson);
			// Replaces whatever camera list is already stored with these sample entries.
			JSONSharedPreferences.saveJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA", jArray);
		  }catch(JSONException ee)
		  {  throw new RuntimeException(ee);}

		  // test JSONSharedPreference
		try {
			   JSONArray jArrayNew = new JSONArray();
			   jArrayNew = JSONSharedPreferences.loadJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA");
			   jArrayNew.length();
			   Log.i("ModaLog"," jArrayNew.length()= "+jArrayNew.length());
			   Log.i("ModaLog"," jArrayNew= "+jArrayNew);
			   for (int i = 0; i < jArrayNew.length(); i++) {

				   Log.i("ModaLog"," jArrayNew[i="+i+"]= "+jArrayNew.get(i));
				   Log.i("ModaLog"," jArrayNew[i="+i+"] CameraID= "+jArrayNew.getJSONObject(i).getString("CameraID"));
				   Log.i("ModaLog"," jArrayNew[i="+i+"] CameraName= "+jArrayNew.getJSONObject(i).getString("CameraName"));
				   Log.i("ModaLog"," jArrayNew[i="+i+"] Password= "+jArrayNew.getJSONObject(i).getString("Password"));
			   }

		  }catch(JSONException ee)
		  {  throw new RuntimeException(ee);}
	}
	private void SendRawTest()
	{
		String rawDataMessage="This is a test string for raw data transfer.";
		m_CameraComm.SendRawData(rawDataMessage.getBytes(), rawDataMessage.length());

	}
	@Override
	public void OnMessageLog(String message) {
		Log.e("ModaLog", "1 OnMessageLog, msg:" + message);
	}
	@Override
	public void OnCameraCommEvent(CameraComm.EventType type, CameraComm sender) {
		Log.d("ModaLog", "ScanApListActivityWizard <<OnCameraCommEvent>> type:" + type);
		// Check for error
		if (type == CameraComm.EventType.et_OnError) {
			// The handling below shows dialogs and toasts, which must run on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					// 顯示錯誤訊息

					if (m_CameraComm != null ) {


						Log.e("ModaLog", "ScanApListActivityWizard OnError: "
								+ m_CameraComm.GetErrorMessage());

						// A 401 error is not shown to the user. It only closes the loading dialog
						// and, if a manual AP selection is pending, advances the wizard just as
						// et_OnInitiated does.
						if (m_CameraComm.GetErrorMessage().equals("XMPP protocol error (401).")) {
							Log.e("ModaLog", "ScanApListActivityWizard 1 CloudLog, OnCameraCommEvent XMPP protocol error (401).");

							ItemUtil.closeLoading2();
							if(bManualSelctWifiApFlag){
								bManualSelctWifiApFlag=false;
								toWizardSecondPageHandle();
							}
						}else if(m_CameraComm.GetErrorMessage().equals("Cannot get outgoing network information.")
								|| m_CameraComm.GetErrorMessage().equals("Get camera public IP fail.")){
							Log.e("ModaLog", "ScanApListActivityWizard 1 CloudLog, OnCameraCommEvent error:" + m_CameraComm.GetErrorMessage());
							//Cannot get outgoing network information.
							//Get camera public IP fail.

							ItemUtil.showAlert(ScanApListActivityWizard.this, getString(R.string.ID_CamCantConnInternet),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											bManualSelctWifiApFlag=false;
											ItemUtil.closeLoading2();

											//release socket and connect
											if (m_CameraComm != null) {

												Log.d("ModaLog","ScanApListActivityWizard OnCameraCommEvent error: to release m_CameraComm!!!");

												// Listeners are detached before Disconnect and
												// ForceRelease so that events raised during teardown
												// no longer reach this activity. The application's
												// reference is cleared as well, so no one keeps
												// using the released object.
												m_CameraComm.setEventListener(null);
												m_CameraComm.setMessageLogListener(null);
												m_CameraComm.Disconnect();
												m_CameraComm.ForceRelease();
												m_CameraComm = null;
												mSmartphoneApplication.setCameraComm(null);
											}

										}

									});

						}else {
							m_Error = true;
							Log.e("ModaLog", "ScanApListActivityWizard 1 CloudLog, OnCameraCommEvent error:" + m_CameraComm.GetErrorMessage());
							ItemUtil.showAlert(ScanApListActivityWizard.this, getString(R.string.ID_CamCantConnInternet),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											bManualSelctWifiApFlag=false;
											ItemUtil.closeLoading2();

											//release socket and connect
											if (m_CameraComm != null) {

												Log.d("ModaLog","ScanApListActivityWizard OnCameraCommEvent error: to release m_CameraComm!!!");

												m_CameraComm.setEventListener(null);
												m_CameraComm.setMessageLogListener(null);
												m_CameraComm.Disconnect();
												m_CameraComm.ForceRelease();
												m_CameraComm = null;
												mSmartphoneApplication.setCameraComm(null);
											}

										}

									});

						}
						// m_CameraComm is still set here, because the alert handlers null it only
						// when the user clicks.
						if(mSmartphoneApplication.getIsDebug())
						MyToast.makeText(getApplicationContext(), "DEBUG- "+m_CameraComm.GetErrorMessage(), 0).show();




					}
				}
			});

		}

		// Check for initialized
		if (type == CameraComm.EventType.et_OnInitiated) {
			Log.e("ModaLog","ScanApListActivityWizard 1 CloudLog, OnCameraCommEvent et_OnInitiated !");
			m_Initialized = true;

			ItemUtil.closeLoading2();
			if(bManualSelctWifiApFlag){
				// The flag is cleared before navigating, so a later event cannot open the second
				// page again.
				bManualSelctWifiApFlag=false;


				toWizardSecondPageHandle();

			}


		}


		// Check for Connect
		if(type == CameraComm.EventType.et_OnConnect){
			Log.e("ModaLog","ScanApListActivityWizard OnCameraCommEvent et_OnConnect");
			m_Connected = true;
			// Application state must be filled in before ApiConstant.initLinkType and
			// toPreviewATCCloudHandle, which run after it. The session key comes from the session
			// that just connected.
			runOnUiThread(new Runnable() {
				public void run() {

					// 到preview view
					Camera camera = new Camera();
					camera.setIp(mCloudCamera.getIP());
					camera.setName(mCloudCamera.getName());
					camera.setWifiID(mCloudCamera.getID());

					camera.setPort(mCloudCamera.getHttpPort());
					camera.setRtspPort(mCloudCamera.getRtspPort());
					String thisCamPaaword=camPas;




					mSmartphoneApplication.setFwVersion("666");
					mSmartphoneApplication.setModel("U30");
					mSmartphoneApplication.setPn("A88");
					mSmartphoneApplication.setCameraID(mCloudCamera.getID());
					mSmartphoneApplication.setH264Path(true);
					mSmartphoneApplication.setParentSessionKey(m_CameraComm.m_CameraHTTPSessionKey);
					mSmartphoneApplication.setParentCameraPassword(thisCamPaaword);


					mSmartphoneApplication.setCamera(camera);
					mSmartphoneApplication.setSessionKey("");
					mSmartphoneApplication.setCameraPassword(thisCamPaaword);
					mSmartphoneApplication.setSessionKey(m_CameraComm.m_CameraHTTPSessionKey);

					// Uses the IP and ports copied into camera above, so it must stay after those
					// setters.
					ApiConstant.initLinkType(camera.getIp(), camera.getPort(), camera.getRtspPort());

					// 建立json 資料保存到共用變數
					SaveCloudCameraToSharedPreference(mCloudCamera.getID(), mCloudCamera.getName(), thisCamPaaword);


					toPreviewATCCloudHandle();





				}
			});


		}

		// Check for start preview
		if (type == CameraComm.EventType.et_OnStartPreview)
		{
			m_InPreview = true;

			 Uri rtspuri = Uri.parse(m_CameraComm.m_RTSPUrl);
			 Log.i("ModaLog", "1 RTSP URL:"+rtspuri);
			 Intent intent = new Intent(Intent.ACTION_VIEW,rtspuri);
			 startActivity(intent);
		}

		// Check for Receive raw data
		if (type == CameraComm.EventType.et_OnRawData)
		{

			// The length passed must not exceed the 500-byte buffer allocated for
			// m_RecevedRawData.
			m_CameraComm.ReadRawData(m_RecevedRawData, 500);
			String str = m_RecevedRawData.toString();
			//m_RecevedRawData to UTF-8 String
			try {
				String strData = new String(m_RecevedRawData,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}



		}
		if (type == CameraComm.EventType.et_OnDisconnect)
		{
			Log.e("ModaLog","1 CloudLog, OnCameraCommEvent et_OnDisconnect !");

		}
		if(type == CameraComm.EventType.et_OnServerDisconnect){
			Log.e("ModaLog","1 CloudLog, OnCameraCommEvent et_OnServerDisconnect, release m_CameraComm...");
			runOnUiThread(new Runnable() {
				public void run() {

					// Status polling is stopped before the connection is released. Otherwise the
					// old task or thread could still run against a CameraComm that is being torn
					// down.
					bCheckCloudCameraStatus=false;
					if(mRefreshATCCloudCameraStatusTask!=null){
						mRefreshATCCloudCameraStatusTask.cancel(true);
						mRefreshATCCloudCameraStatusTask = null;
					}
					if (statusThread != null) {
						// The break flag is set before the interrupt, so the runnable sees it once
						// it wakes.
						statusRunnable.setBreakThread(true);
						statusThread.interrupt();//打断休眠,即使让sleep中的线程抛出InterruptException
						statusThread = null;
					}

					//release socket and connect
					if (m_CameraComm != null) {
						m_CameraComm.setEventListener(null);
						m_CameraComm.setMessageLogListener(null);
						m_CameraComm.Disconnect();
						m_CameraComm.ForceRelease();
						m_CameraComm = null;
						mSmartphoneApplication.setCameraComm(null);
					}

					// Polling restarts only after the old CameraComm has been fully released and
					// detached.
					goRefreshATCCloudCameraStatus();






				}
			});
		}



	}

	boolean SaveCloudCameraToSharedPreference(String id,String Name,String Password){
		try {
			String thisCameraID = id;
			// Stored IDs never carry the ID_PJ_Prefix. The lookup in
			// getCloudCameraPasswordFromSharedPreferenceByID strips the prefix the same way, so
			// both places must change together.
			if (id.startsWith(getString(R.string.ID_PJ_Prefix))) {
				thisCameraID = id.substring(
						getString(R.string.ID_PJ_Prefix).length(), id
								.length());
			}


        	// Stays null unless an entry with a matching ID is found and removed.
        	JSONArray jArray00 = null;//資料塞過後的jarray
        	JSONArray jArray01 = new JSONArray();


        	JSONArray jArray = new JSONArray();
			jArray = JSONSharedPreferences.loadJSONArray(this,
					"SMARTPHNOE_", "CLOUDCAMERA");
        	Log.i("ModaLog", "jArray length: "+(jArray != null ? jArray.length() : 0));
        	// JSONObject.quote escapes quotes and backslashes in the name and password. The
        	// single-quoted keys are accepted by the org.json parser.
        	String strCloudJson = "[{'CameraID':"+ JSONObject.quote(thisCameraID) + ",'CameraName':"+JSONObject.quote(Name)+",'Password':"+JSONObject.quote(Password)+"}]";

			jArray01 = new JSONArray(strCloudJson);
			Log.i("ModaLog", "strCloudJson CameraID: "+thisCameraID);
			Log.i("ModaLog", "jArray01 length: "+jArray01.length());


    			boolean bExist=false;
				if(jArray!=null &&jArray.length()!=0) {
					for (int i = 0; i < jArray.length(); i++) {
						String thisID = jArray.getJSONObject(i).getString(
								"CameraID");
						String thisName = jArray.getJSONObject(i).getString(
								"CameraName");
						String thisPass = jArray.getJSONObject(i).getString(
								"Password");

						/** 将之前相同ID排除 */
						if (thisID.equals(thisCameraID)) {
							bExist = true;
							jArray00 = remove(i, jArray);
							break;

						}
					}
    			}

    			//如果CameraID存在
    			if(bExist==true){
					//若jarray00有值,則jarray00的資料往後順移
					if(jArray00!=null && jArray00.length()!=0) {
						// Shifts every entry up by one, starting from the end so nothing is
						// overwritten. For [A,B,C] this gives [A,A,B,C], and the put at index 0
						// then gives [N,A,B,C].
						for(int k=jArray00.length(); k>0;k--){
							jArray00.put(k,jArray00.get(k-1));
						}
					}

					//在jarray00的0 index塞入cloudcamers json
					jArray00.put(0, jArray01.get(0));
					JSONSharedPreferences.saveJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA", jArray00);


				}
				else
				{
					//若jarray有值,則jarray的資料往後順移
					if(jArray!=null && jArray.length()!=0) {
						for(int k=jArray.length(); k>0;k--){
							jArray.put(k,jArray.get(k-1));
						}
					}

					//在jarray的0 index塞入cloudcamers json
					jArray.put(0, jArray01.get(0));
					// The list is written only here or in the other branch. A JSONException thrown
					// earlier leaves the stored list as it was, and the method returns false.
					JSONSharedPreferences.saveJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA", jArray);

				}




        	return true;
		} catch (JSONException e1) {
			 e1.printStackTrace();
			 return false;
		}
	}
	/**
	 * Returns an empty string when no entry matches or the stored data cannot be parsed. Because
	 * saving puts the newest entry first, the first match is the latest password.
	 */
	String getCloudCameraPasswordFromSharedPreferenceByID(String id){
		String retPass="";
		try {
    		String thisId = id;
			if (id.startsWith(getString(R.string.ID_PJ_Prefix))) {
				thisId = id.substring(
						getString(R.string.ID_PJ_Prefix).length(), id
								.length());
			}

        	JSONArray jArray = new JSONArray();
			jArray = JSONSharedPreferences.loadJSONArray(this,
					"SMARTPHNOE_", "CLOUDCAMERA");
        	Log.i("ModaLog", "jArray length: "+(jArray != null ? jArray.length() : 0));
    			if(jArray!=null &&jArray.length()!=0) {
    				for (int i = 0; i < jArray.length(); i++) {
    					String Id = jArray.getJSONObject(i).getString(
    							"CameraID");
    					String Pass = jArray.getJSONObject(i).getString(
    							"Password");

    					if (Id.equals(thisId)) {
    						retPass=Pass;
    						break;

    					}
    				}
        	}


		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retPass;
	}


}
