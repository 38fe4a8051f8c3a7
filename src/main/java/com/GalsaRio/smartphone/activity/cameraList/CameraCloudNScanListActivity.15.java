package com.GalsaRio.smartphone.activity.cameraList;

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
import android.widget.RelativeLayout;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.Jalvotro.smartphone.Adapter.CameraAPAdapter;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraAP;
import com.Jalvotro.smartphone.util.ItemUtil;
import com.Jalvotro.smartphone.util.Log;
import com.chicony.jalvotro.libraries.CameraComm;
import java.util.List;
import java.util.Timer;

public class CameraCloudNScanListActivity extends Activity implements CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener {

	private boolean m_Scanning = false;
	
	public static String Global_ssid;
	public static String Global_password="";
	public static boolean bDisconnectByAP = false;
	public static boolean bWifiKey_OpenStatus = true;
	public static boolean bWifiKey_ErrorStatus = false;
	private int WifiKeyErrorStatusCount = 0;
	private boolean isScanByApp=false;
	private boolean isConnectByApp = false;
	private boolean bWiFiConnectionTimeout = false;
	private static long startTime;
	private static long currentTime;
	private static WifiManager wifiManager;
	private WifiInfo wifiInfo;
	List<ScanResult> scanResult;
	private List<CameraAP> mCameraAPList;
	private List<CameraAP> mCameraAPListTmp;
	private CameraAPAdapter mCameraAPAdapter;
	/**
	 * This is read when results arrive, to space scans at least 10 s apart.
	 */
	public static long timeStartScan=0;
	public static boolean bStopScan=false;
	private Timer timerRefresh;
	private Timer timerConnect;
	private RelativeLayout cameraNotFound_layout;

	private Camera mCamer;
	private Dialog dialog;
	
	private SmartphoneApplication mSmartphoneApplication;
	/**
	 * This receiver handles scan results, network state changes and supplicant state changes. Any
	 * other action falls through all branches.
	 */
	class WifiReceiver extends BroadcastReceiver
	{   

	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	        String action = intent.getAction();
	        if(action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
	        {
	        	// Scan broadcasts not requested by this screen, or arriving after scanning was
	        	// stopped, are ignored.
	        	if(isScanByApp && !bStopScan) {
					//cancel ScanTimer
					if(timerRefresh!=null) {
						timerRefresh.cancel();
						timerRefresh = null;
					}
					isScanByApp = false;
					mCameraAPAdapter.setSelectIndex(-1);
					mCameraAPAdapter.notifyDataSetChanged();
					
					m_Scanning = false;
					
					// The list is rebuilt in the temporary copy and then copied into
					// mCameraAPList, the list the adapter is given.
					mCameraAPListTmp.clear();
					
					boolean isConnected = false;
			        wifiInfo = wifiManager.getConnectionInfo();
			        
					ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					
			        //Check if connected to U2 SSID
			        if (mWifi.isConnected()) {
				        if(wifiInfo.getSSID()!=null) {
				        	CameraAP cameraAP = new CameraAP();
				        	String ssid = wifiInfo.getSSID();
				        	// getConnectionInfo() reports the SSID wrapped in double quotes when
				        	// it decodes as UTF-8, while ScanResult.SSID is bare. The quotes are
				        	// stripped so the two can be compared.
				        	if ((ssid != null) && (ssid.startsWith("\"")) && (ssid.endsWith("\""))) {
			        			ssid = ssid.substring(1, ssid.length() - 1);
			        		}
				        	Global_ssid = ssid;
				        	cameraAP.setSSID(ssid);
				        	cameraAP.setMac(wifiInfo.getMacAddress());
				        	cameraAP.setRssi(wifiInfo.getRssi());
				        	// indexOf == 0 means the SSID begins with the prefix. Only such
				        	// networks are listed as cameras.
				        	if(ssid.indexOf(getString(R.string.ID_PJ_Prefix))==0) {
				        		cameraAP.setType(Constants.WIFI_AP_TYPE.U2_AP);
				        		cameraAP.setState(Constants.WIFI_AP_STATE.CONNECTED);
				        		mCameraAPListTmp.add(cameraAP);
				        		isConnected = true;
				        	}
				        }
			        }

			        boolean bFoundU2 = false;
			        scanResult = wifiManager.getScanResults();
			        for(int i=0; i<scanResult.size(); i++) {
			        	if(scanResult.get(i).SSID.indexOf(getString(R.string.ID_PJ_Prefix))==0) {
		            		bFoundU2 = true;
				        	String ssid2 = wifiInfo.getSSID();
				        	if ((ssid2 != null) && (ssid2.startsWith("\"")) && (ssid2.endsWith("\""))) {
				        		ssid2 = ssid2.substring(1, ssid2.length() - 1);
			        		}
		            		// This skips the scan entry for the network already added above as
		            		// CONNECTED. When Wi-Fi is not connected, every prefixed SSID is added
		            		// as AVAILABLE.
		            		if((ssid2==null) || (!ssid2.equals(scanResult.get(i).SSID)) || (!mWifi.isConnected())) {
				            	CameraAP cameraAP = new CameraAP();
				            	cameraAP.setSSID(scanResult.get(i).SSID);
				            	cameraAP.setMac(scanResult.get(i).BSSID);
				            	cameraAP.setRssi(scanResult.get(i).level);
					            cameraAP.setType(Constants.WIFI_AP_TYPE.U2_AP);
					            cameraAP.setState(Constants.WIFI_AP_STATE.AVAILABLE);

					            //Sort by rssi from big to small
					            boolean isInserted = false;
					            // The search starts at index 1 when the connected camera sits at
					            // the head, so it stays first and only the rest are kept in
					            // descending RSSI. For example, with [-40 connected, -50, -70], a
					            // -60 entry goes in at index 2.
					            for(int j=(isConnected?1:0); j<mCameraAPListTmp.size(); j++) {
						            if(cameraAP.getRssi()>mCameraAPListTmp.get(j).getRssi()) {
						            	mCameraAPListTmp.add(j, cameraAP);
						            	isInserted = true;
						            	break;
						            }
					            }
					            if(!isInserted) {
					            	mCameraAPListTmp.add(cameraAP);
					            }
		            		}
			        	}
			        }
			        mCameraAPList.clear();
			        for(int k=0; k<mCameraAPListTmp.size(); k++) {
			        	mCameraAPList.add(mCameraAPListTmp.get(k));
			        }
			        Log.d("ModaLog", "Debuglog: mCameraAPList.size():" + mCameraAPList.size() + " mCameraAPList:" + mCameraAPList);
			        mCameraAPAdapter.setCameraAPList(mCameraAPList);
			        mCameraAPAdapter.notifyDataSetChanged();
			        
			        showCameraAPListLayout();
			        
			        // bFoundU2 comes only from the scan results, so a connected camera absent from
			        // them still leads to the not-found handling.
			        if(!bFoundU2) {
			        	toNotFoundCameraHandle();
			        }

		            // Schedule the next scan no sooner than 10 s after the current one started
		            if (!bStopScan) {
		            	// For example, if the scan started 3000 ms ago the next one is set for
		            	// 7100 ms, and 100 ms once 10 s have passed.
		            	long timeTmp = System.currentTimeMillis()-timeStartScan;
	                    if(timeTmp<10000) {
			               	setTimerTask(1, (int)(10000-timeTmp+100));
		                } else {
						   	setTimerTask(1, 100);
						}
					}
	            }	//isScanByApp
				
	        } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
	        	
                NetworkInfo nwInfo = (NetworkInfo)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                wifiInfo = wifiManager.getConnectionInfo();
                Log.i("ModaLog", "Debuglog: WiFiReceiver State: "+nwInfo.getState()+", isConnected: "+nwInfo.isConnected()+", ssid: "+wifiInfo.getSSID());
                
                if(NetworkInfo.State.CONNECTED.equals(nwInfo.getState())) {
					// The first CONNECTED after a connection timeout only clears the flag. It
					// neither marks the entry nor starts a login.
					if(bWiFiConnectionTimeout) {
						bWiFiConnectionTimeout = false;
						
					} else if(mCameraAPList.size()>0) {
		        		wifiInfo = wifiManager.getConnectionInfo();
		                if(nwInfo.isConnected() && (wifiInfo.getSSID()!=null)) {
		                	String ssid = wifiInfo.getSSID();
				        	if ((ssid != null) && (ssid.startsWith("\"")) && (ssid.endsWith("\""))) {
			        			ssid = ssid.substring(1, ssid.length() - 1);
			        		}
		                    for(int i=0; i<mCameraAPList.size(); i++) {
		                        if(mCameraAPList.get(i).getSSID().equals(ssid)) {
		                        	mCameraAPList.get(i).setState(Constants.WIFI_AP_STATE.CONNECTED);
		            	        	mCameraAPAdapter.notifyDataSetChanged();
		            	        	currentTime = System.currentTimeMillis();
		            	        	Log.i("ModaLog", "<ConnectWifi> WifiReceiver CONNECTED! Cost Time:"+(currentTime-startTime)+"ms");
		            	        	
								    if(isConnectByApp) {
								    	if(timerConnect!=null) {
											timerConnect.cancel();
											timerConnect = null;
									    }
										isConnectByApp = false;
										
										//This is the method of delay
										cameraNotFound_layout.postDelayed(new Runnable() {
											@Override
											public void run() {
												showFinderLayout();
												
												String ssid = wifiInfo.getSSID();
								        		if ((ssid != null) && (ssid.startsWith("\"")) && (ssid.endsWith("\""))) {
								        			ssid = ssid.substring(1, ssid.length() - 1);
								        		}
								        		
								        		if(!bWifiKey_OpenStatus)
								        			callLoginCameraApi(mCamer, dialog, Global_password);
								        		else
								        			call4NoPassAutoLoginCameraApi(mCamer, "");
								        		
											}
										}, 1500);

									}
								    	
		            	        	// The receiver stops at the first entry whose SSID matches.
		            	        	return;
		                        }
		                    }
		                }
	        		}
                } else if(NetworkInfo.State.CONNECTING.equals(nwInfo.getState())) {
                	
                	if(mCameraAPList.size()>0) {
		        		wifiInfo = wifiManager.getConnectionInfo();
		        		currentTime = System.currentTimeMillis();
		        		Log.d("ModaLog", "<ConnectWifi> WifiReceiver SSID:"+wifiInfo.getSSID()+",CONNECTING! ,isConnected:"+nwInfo.isConnected()+",Cost Time:"+(currentTime-startTime)+"ms");
		                if(nwInfo.isConnected() && (wifiInfo.getSSID()!=null)) {
		                	String ssid = wifiInfo.getSSID();
				        	if ((ssid != null) && (ssid.startsWith("\"")) && (ssid.endsWith("\""))) {
			        			ssid = ssid.substring(1, ssid.length() - 1);
			        		}
		                    for(int i=0; i<mCameraAPList.size(); i++) {
		                        if(mCameraAPList.get(i).getSSID().equals(ssid)) {
		                        	mCameraAPList.get(i).setState(Constants.WIFI_AP_STATE.CONNECTING);
		            	        	mCameraAPAdapter.notifyDataSetChanged();
		                            break;
		                        }
		                    }
		                }
	        		}
	                	    
                } else if(NetworkInfo.State.DISCONNECTED.equals(nwInfo.getState())) {

                	// A disconnect only clears bDisconnectByAP. List states are left unchanged
                	// here.
                	if(bDisconnectByAP) {
                		bDisconnectByAP = false;
                	}
                } else {
                	//Other states
                	if(mCameraAPList.size()>0) {
                		// Only the head entry is touched, and only when it is already DISCONNECTED
                		// or DISCONNECTING.
                		if((mCameraAPList.get(0).getState() == Constants.WIFI_AP_STATE.DISCONNECTED) ||
                			(mCameraAPList.get(0).getState() == Constants.WIFI_AP_STATE.DISCONNECTING)	) {
                			mCameraAPList.get(0).setState(Constants.WIFI_AP_STATE.DISCONNECTED);
                			mCameraAPAdapter.notifyDataSetChanged();
                		}
                	}
                }
	            
	        } else if(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
	        	Log.i("ModaLog", "Debuglog: SUPPLICANT_STATE_CHANGED_ACTION");
	        	
	        	WifiInfo info = wifiManager.getConnectionInfo();
	        	final SupplicantState state = info .getSupplicantState();
	        	String stateName = null;
	        	
	        	if (state == SupplicantState.ASSOCIATED) {
	        		stateName = "ASSOCIATED";
	        	} else if (state.toString().equals("AUTHENTICATING")) {
	        		stateName = "AUTHENTICATING";
	        	} else if (state == SupplicantState.ASSOCIATING) {
	        		stateName = "ASSOCIATING...";
	        	} else if (state == SupplicantState.COMPLETED) {
	        		stateName = "COMPLETED";
	        	} else if (state == SupplicantState.DISCONNECTED) {
	        		stateName = "DISCONNECTED";
	        	} else if (state == SupplicantState.DORMANT) {
	        		stateName = "DORMANT";
	        	} else if (state == SupplicantState.FOUR_WAY_HANDSHAKE) {
	        		stateName = "FOUR_WAY_HANDSHAKE...";
	        	} else if (state == SupplicantState.GROUP_HANDSHAKE) {
	        		stateName = "GROUP_HANDSHAKE";
	        	} else if (state == SupplicantState.INACTIVE) {
	        		stateName = "INACTIVE...";
	        	} else if (state == SupplicantState.INVALID) {
	        		stateName = "INVALID";
	        	} else if (state == SupplicantState.SCANNING) {
	        		stateName = "SCANNING...";
	        	} else if (state == SupplicantState.UNINITIALIZED) {
	        		stateName = "UNINITIALIZED";
	        	}

	        	Log.e("ModaLog","CameraCloudNScanListActivity SUPPLICANT_STATE_CHANGED_ACTION: "+stateName);
	        	// The value is -1 when the broadcast carries no error extra.
	        	int errorCode = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
	        	Log.e("ModaLog","CameraCloudNScanListActivity SUPPLICANT_STATE_CHANGED_ACTION errorCode: "+errorCode);

	        	// The password alert appears only from the second authentication failure on, and
	        	// only while no dialog is showing and no alert is already up. The counter is reset
	        	// only by the alert's click.
	        	if(errorCode==WifiManager.ERROR_AUTHENTICATING && state == SupplicantState.DISCONNECTED) {
	    			WifiKeyErrorStatusCount++;

	        		if(dialog!=null) {
	        			Log.e("ModaLog","CameraCloudNScanListActivity SUPPLICANT_STATE_CHANGED_ACTION dialog.isShowing(): "+dialog.isShowing()+
	        					" bWifiKey_ErrorStatus="+bWifiKey_ErrorStatus+",WifiKeyErrorStatusCount:"+WifiKeyErrorStatusCount);
	        			if((!dialog.isShowing()) && (!bWifiKey_ErrorStatus) && WifiKeyErrorStatusCount>=2) {
	        				bWifiKey_ErrorStatus = true;
						    if(timerConnect!=null) {
								timerConnect.cancel();
								timerConnect = null;
						    }

	    		        	ItemUtil.showAlert(CameraCloudNScanListActivity.this, getString(R.string.ID_IncorrectPassword),
	    		        			
	    			                new View.OnClickListener() {

	    			                @Override
	    			                public void onClick(View v) {
	    					        	// Clearing both the counter and the flag lets a later
	    					        	// failure raise the alert again. The remembered password
	    					        	// is dropped before the password dialog is shown again.
	    					        	WifiKeyErrorStatusCount = 0;
	    			                	bWifiKey_ErrorStatus = false;
	            		    			wifiManager.disconnect();
	            		    			mSmartphoneApplication.setRememberPassSetting(false);
	    					        	showPassWord4ConnectWifi_LoginDialog();
	    			                }
	    			            });
	        			}
	        		}
	    		}

	        }
	    }
	}
}
