package com.GalsaRio.smartphone.activity.wizard;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.GalsaRio.smartphone.R;
import com.Jalvotro.smartphone.Adapter.CameraAPAdapter;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraAP;
import com.Jalvotro.smartphone.util.ItemUtil;
import com.Jalvotro.smartphone.util.Log;
import com.chicony.jalvotro.libraries.CameraComm;
import java.util.List;
import java.util.Timer;

public class CameraCloudNScanListActivityWizard extends Activity implements CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener{

    /**
     * These static flags are shared by every instance of this activity and outlive any single one.
     */
    public static boolean bDisconnectByAP = false;

    public static boolean bWifiKey_ErrorStatus = false;

    public static long timeStartScan = 0;
    public static boolean bStopScan = false;
    private boolean bGotoCloudNGWizard = false;

    private ListView mCameraAPListView;
    private List<CameraAP> mCameraAPList;
    private List<CameraAP> mCameraAPListTmp;
    private CameraAPAdapter mCameraAPAdapter;
    private static WifiManager wifiManager;

    private Camera mCamerTemp;
    private int mCameraAPIndex;
    private boolean bWait15SCheckCameraApFlag = true;

    List<ScanResult> scanResult;
    private WifiInfo wifiInfo;
    public static String Global_ssid;

    private boolean m_Scanning = false;
    private boolean isScanByApp = false;
    private boolean isConnectByApp = false;

    private RelativeLayout cameraNotFound_layout;

    private Timer timerScanCameraAp;
    private Timer timerWizardConnect2ApProgress;

    private Dialog dialog;
	private ImageView connect2apProgress;

    private Timer timerRefresh;
    private Timer timerConnect;

    private static long startTime;
    private static long currentTime;
    private boolean bWiFiConnectionTimeout = false;

	/**
	 * Handles scan results, network state and supplicant state broadcasts for the camera AP list.
	 */
	class WifiReceiver extends BroadcastReceiver {		

		@Override
		public void onReceive(Context c, Intent intent) {
			String action = intent.getAction();
			
			if(action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)){

				// Only scans started by this screen are handled, and none after bStopScan is set.
				// Scan broadcasts triggered by anyone else are ignored.
				if(isScanByApp && !bStopScan){
					//Scan end
					//cancel timer.
					if(timerRefresh != null){
						timerRefresh.cancel();
						timerRefresh = null;
					}
					isScanByApp = false;
					
					mCameraAPAdapter.setSelectIndex(-1);
					mCameraAPAdapter.notifyDataSetChanged();
					
					m_Scanning = false;
					mCameraAPListTmp.clear();

					boolean isConnected = false;

					wifiInfo = wifiManager.getConnectionInfo();
					ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);					
					if(mWifi.isConnected() && wifiInfo.getSSID() != null){
						CameraAP cameraAP = new CameraAP();

						String ssid = wifiInfo.getSSID();
                        // getConnectionInfo() can return the SSID wrapped in double quotes, while
                        // ScanResult.SSID is unquoted. The quotes are stripped so the two compare
                        // equal.
                        if(ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")){// strip the quotes around the SSID
                            ssid = ssid.substring(1,ssid.length() - 1);
                        }

						Global_ssid=ssid;
						cameraAP.setSSID(ssid);
						
						cameraAP.setMac(wifiInfo.getMacAddress());
						cameraAP.setRssi(wifiInfo.getRssi());
                        // indexOf == 0 means the SSID starts with the camera prefix. Non-camera
                        // networks are never listed.
                        if(ssid.indexOf(getString(R.string.ID_PJ_Prefix)) == 0)
                        {
                            cameraAP.setType(Constants.WIFI_AP_TYPE.U2_AP);
                            cameraAP.setState(Constants.WIFI_AP_STATE.CONNECTED);
                            mCameraAPListTmp.add(cameraAP);
                            isConnected = true;
                        }
					}
					
					//Sort by signal strength.
					scanResult = wifiManager.getScanResults();
					boolean bFoundU2 = false;
					for(int i=0; i < scanResult.size(); i++){
			        	if(scanResult.get(i).SSID.indexOf(getString(R.string.ID_PJ_Prefix)) == 0){
                            bFoundU2 = true;
                            String ssid = wifiInfo.getSSID();
                            if(ssid!=null&&ssid.startsWith("\"")&&ssid.endsWith("\"")){// strip the quotes around the SSID
                                ssid=ssid.substring(1,ssid.length()-1);
                            }

			        		// When Wi-Fi is connected, the AP matching the current SSID was
			        		// already added as CONNECTED, so it is skipped here to avoid listing
			        		// it twice.
			        		if((ssid != null) && (ssid.equals(scanResult.get(i).SSID)) && mWifi.isConnected()){
			        			// already listed as the connected AP
							}else{
								CameraAP cameraAP = new CameraAP();
								cameraAP.setSSID(scanResult.get(i).SSID);
								cameraAP.setMac(scanResult.get(i).BSSID);
								cameraAP.setRssi(scanResult.get(i).level);
								
								cameraAP.setType(Constants.WIFI_AP_TYPE.U2_AP);
								cameraAP.setState(Constants.WIFI_AP_STATE.AVAILABLE);
								
								//Insert sort.
								boolean isInserted = false;
								// The connected camera AP, when present, sits at index 0, so the
								// insertion search starts at 1 to keep it pinned first. The rest
								// stay in descending RSSI order. Because the test is a strict
								// greater-than, a new entry with equal RSSI goes after the
								// existing ones.
								for(int j = (isConnected ? 1 : 0); j < mCameraAPListTmp.size(); j++){
									if(cameraAP.getRssi() > mCameraAPListTmp.get(j).getRssi()){
										mCameraAPListTmp.add(j, cameraAP);
										isInserted = true;
										break;
									}
								}
								if(!isInserted){
									mCameraAPListTmp.add(cameraAP);
								}
							}
							
			        	}
			        }

					// The displayed list is rebuilt in place from the temporary list, so the
					// adapter keeps the same List instance.
					mCameraAPList.clear();
					for(int i = 0; i < mCameraAPListTmp.size(); i++){
						mCameraAPList.add(mCameraAPListTmp.get(i));
					}
					mCameraAPAdapter.setCameraAPList(mCameraAPList);
					mCameraAPAdapter.notifyDataSetChanged();
					
					showCameraAPListLayout();
					Log.d("ModaLog","CameraCloudNScanListActivityWizard WifiReceiver SCAN_RESULTS_AVAILABLE_ACTION: mCamerTemp:"+mCamerTemp+",mCameraAPList:"+mCameraAPList
							+",bWait15SCheckCameraApFlag:"+bWait15SCheckCameraApFlag);
					// While bWait15SCheckCameraApFlag is set, the entry whose SSID equals
					// mCamerTemp's name is clicked programmatically, as if the user had tapped it.
					// Its pending timers are cancelled first.
					for(int i=0;i<mCameraAPList.size();i++) {
						if (mCamerTemp!=null&&mCamerTemp.getName().equals(mCameraAPList.get(i).getSSID())&&bWait15SCheckCameraApFlag) {
							if(timerScanCameraAp!=null){
								timerScanCameraAp.cancel();
								timerScanCameraAp = null;
							}
							mCameraAPIndex = i;
							Log.d("ModaLog","CameraCloudNScanListActivityWizard mCameraAPListView.performItemClick mCamerTemp.getName:"+mCamerTemp.getName()+",mCameraAPList.get(i):)"+mCameraAPList.get(i)+",mCameraAPIndex:"+mCameraAPIndex);
							if(timerWizardConnect2ApProgress!=null)
							{
								timerWizardConnect2ApProgress.cancel();
								timerWizardConnect2ApProgress = null;
							}
							connect2apProgress.setBackgroundResource(R.drawable.ico_go_cloud_fail_1);
							bGotoCloudNGWizard = true;

							mCameraAPListView.performItemClick(
									mCameraAPListView,
									i,
									mCameraAPListView.getItemIdAtPosition(i));
						}
					}
					// bFoundU2 reflects only the scan results. A connected camera AP missing from
					// them still counts as not found.
					if(!bFoundU2){
						toNotFoundCameraHandle();
					}

					// ok, scan again
					if (!bStopScan){
						long nowTs = System.currentTimeMillis();
						long nSec = (nowTs - timeStartScan);
						// Scans are paced to start at least 10 s apart. For example, if this scan
						// began 3,000 ms ago, the next round is scheduled after 10,000 - 3,000 +
						// 100 = 7,100 ms. Past 10 s it waits only 100 ms.
						if ( nSec< 10000)
						{
							long nSleep = (10000-nSec) + 100;
							setTimerTask(1, (int)nSleep );
						}
						else
						{
							setTimerTask(1, 100);
						}
					}
				}
			}else if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
				NetworkInfo nwInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				wifiInfo = wifiManager.getConnectionInfo();
		        Log.i("ModaLog", "Debuglog: WiFiReceiver State: "+nwInfo.getState()+", isConnected: "+nwInfo.isConnected()+", ssid: "+wifiInfo.getSSID());
				
		        if(NetworkInfo.State.CONNECTED.equals(nwInfo.getState())){
		        	//Only toggle the icon at AP list.
		        	
		        	if(bWiFiConnectionTimeout)
		        	{
		        		bWiFiConnectionTimeout = false;
		        	}
		        	else
		        	{
                        if(mCameraAPList.size() > 0){
                            wifiInfo = wifiManager.getConnectionInfo();
                            if(nwInfo.isConnected() && wifiInfo.getSSID() != null){
                                String ssid = wifiInfo.getSSID();
                                if(ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")){// strip the quotes around the SSID
                                    ssid = ssid.substring(1,ssid.length() - 1);
                                }
                                for(int i = 0; i < mCameraAPList.size(); i++ ){
                                    if(mCameraAPList.get(i).getSSID().equals(ssid)){

                                        mCameraAPList.get(i).setState(Constants.WIFI_AP_STATE.CONNECTED);
                                        mCameraAPAdapter.notifyDataSetChanged();
                                        currentTime = System.currentTimeMillis();

                                        Log.i("ModaLog", "<ConnectWifi> WifiReceiver CONNECTED! Cost Time:" + (currentTime - startTime) + "ms");
                                        if(isConnectByApp){
                                            //Cancel connect timer.
                                            if(timerConnect != null){
                                                timerConnect.cancel();
                                                timerConnect = null;
                                            }

                                            isConnectByApp = false;

                                            // The finder layout is shown and getCameraAPWifiId is
                                            // called 1.5 s later. wifiInfo is read when the
                                            // runnable runs, so a broadcast arriving in between
                                            // changes which SSID is used.
                                            cameraNotFound_layout.postDelayed(new Runnable() {

                                                @Override
                                                public void run() {
                                                    showFinderLayout();
                                                    String ssid = wifiInfo.getSSID();
                                                    if(ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")){// strip the quotes around the SSID
                                                        ssid = ssid.substring(1,ssid.length() - 1);
                                                    }

                                                    getCameraAPWifiId(ssid);
                                                }
                                            }, 1500);
                                        }
                                        // Handling stops at the first list entry matching the
                                        // connected SSID.
                                        return;
                                    }
                                }
                            }
                        }
		        	}
		        }else if(NetworkInfo.State.CONNECTING.equals(nwInfo.getState())){
                    // mark the matching AP as connecting
                    if(mCameraAPList.size() > 0){
                        wifiInfo = wifiManager.getConnectionInfo();
                        currentTime = System.currentTimeMillis();
                        Log.d("ModaLog","<ConnectWifi> WifiReceiver SSID:"+wifiInfo.getSSID()+",CONNECTING! ,isConnected:"+nwInfo.isConnected()+",Cost Time:"+(currentTime -startTime)+"ms");
                        if(nwInfo.isConnected() && wifiInfo.getSSID() != null){
                            String ssid = wifiInfo.getSSID();
                            if(ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")){// strip the quotes around the SSID
                                ssid = ssid.substring(1,ssid.length() - 1);
                            }
                            for(int i = 0; i < mCameraAPList.size(); i++ ){
                                if(mCameraAPList.get(i).getSSID().equals(ssid)){
                                    mCameraAPList.get(i).setState(Constants.WIFI_AP_STATE.CONNECTING);
                                    mCameraAPAdapter.notifyDataSetChanged();
                                    return;
                                }
                            }
                        }
                    }
		        }else if(NetworkInfo.State.DISCONNECTED.equals(nwInfo.getState())){
		        	if(bDisconnectByAP){
		        		bDisconnectByAP = false;
		        	}

		        }else{//disconnecting and other states
		        	// Only the first entry is examined. It is set to DISCONNECTED only if it is
		        	// already DISCONNECTED or DISCONNECTING.
		        	if(mCameraAPList.size() > 0){
		        		if(mCameraAPList.get(0).getState() == Constants.WIFI_AP_STATE.DISCONNECTED ||
		        				mCameraAPList.get(0).getState() == Constants.WIFI_AP_STATE.DISCONNECTING){
		        			mCameraAPList.get(0).setState(Constants.WIFI_AP_STATE.DISCONNECTED);
				        	mCameraAPAdapter.notifyDataSetChanged();
		        		}
		        	}
		        
		        }
			}else if(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)){
				Log.i("ModaLog", "Debuglog: SUPPLICANT_STATE_CHANGED_ACTION");
				WifiInfo info = wifiManager.getConnectionInfo();
				SupplicantState state = info.getSupplicantState();
			
				// States not listed below leave stateName null, and it is logged as "null".
				String stateName = null;
				if (state == SupplicantState.ASSOCIATED) {
					stateName = "ASSOCIATED";
			    }
				else if (state.toString().equals("AUTHENTICATING")) {
					stateName = "AUTHENTICATING";
			    }
				else if (state == SupplicantState.ASSOCIATING) {
					stateName = "ASSOCIATING...";
			    }
				else if (state == SupplicantState.COMPLETED) {
					stateName = "COMPLETED";
			    }
				else if (state == SupplicantState.DISCONNECTED) {
					stateName = "DISCONNECTED";
			    }
			    else if (state == SupplicantState.DORMANT) {
			    	stateName = "DORMANT";
			    }
			    else if (state == SupplicantState.FOUR_WAY_HANDSHAKE) {
					stateName = "FOUR_WAY_HANDSHAKE...";
			    }
			    else if (state == SupplicantState.GROUP_HANDSHAKE) {
					stateName = "GROUP_HANDSHAKE";
			    }
			    else if (state == SupplicantState.INACTIVE) {
					stateName = "INACTIVE...";
			    }
			    else if (state == SupplicantState.INVALID) {
			    	stateName = "INVALID";
			    }
			    else if (state == SupplicantState.SCANNING) {
			    	stateName = "SCANNING...";
			    }
			    else if (state == SupplicantState.UNINITIALIZED) {
					stateName = "UNINITIALIZED";
			    }

				Log.e("ModaLog", "<ConnectWifi> SUPPLICANT_STATE_CHANGED_ACTION: "+stateName);
			    // -1 is returned when the broadcast carries no supplicant error.
			    int errorCode = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
			    Log.e("ModaLog", "Debuglog: SUPPLICANT_STATE_CHANGED_ACTION errorCode: "+errorCode);
			    // An authentication error arriving with a DISCONNECTED supplicant state is treated
			    // as a rejected password.
			    if (errorCode == WifiManager.ERROR_AUTHENTICATING
			    		&& state == SupplicantState.DISCONNECTED) {
					// Wifi Authentication failed
                    if(dialog!=null) {
                        Log.e("ModaLog", "Debuglog: dialog.isShowing(): " + dialog.isShowing() + " bWifiKey_ErrorStatus=" + bWifiKey_ErrorStatus);
                        // The static bWifiKey_ErrorStatus keeps repeated failure broadcasts from
                        // stacking alerts. It is cleared only when the user clicks the alert,
                        // which then reopens the password dialog.
                        if (!dialog.isShowing() && !bWifiKey_ErrorStatus) {
                            bWifiKey_ErrorStatus = true;

                            // The connect timer is cancelled so it no longer runs once the
                            // password failure is being reported.
                            if (timerConnect != null) {
                                timerConnect.cancel();
                                timerConnect = null;
                            }

                            ItemUtil.showAlert(CameraCloudNScanListActivityWizard.this, getString(R.string.ID_IncorrectPassword),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            bWifiKey_ErrorStatus = false;
                                            showWiFiPasswordDialog();
                                        }
                                    });

                        }
                    }
			    }
			}
		}
	}

}
