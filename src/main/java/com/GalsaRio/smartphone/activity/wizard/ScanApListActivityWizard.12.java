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
import android.widget.RelativeLayout;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.Jalvotro.smartphone.Adapter.CameraAPAdapter;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.pojo.CameraAP;
import com.Jalvotro.smartphone.util.ItemUtil;
import com.Jalvotro.smartphone.util.Log;
import com.chicony.jalvotro.libraries.CameraComm;
import java.util.List;
import java.util.Timer;

/**
 * Wizard screen that lists nearby Wi-Fi access points and follows the phone's connection to one of
 * them, driven by the scan, network-state and supplicant broadcasts handled in WifiReceiver.
 */
public class ScanApListActivityWizard extends Activity implements CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener
{
	public static String Global_ssid;
	private RelativeLayout cameraNotFound_layout;
	private Dialog dialog;
	private CameraAPAdapter mCameraAPAdapter;
	private WifiInfo wifiInfo;
	private List<CameraAP> mCameraAPList;
	private List<CameraAP> mCameraAPListTmp;
	List<ScanResult> scanResult;
	private boolean m_Scanning = false;
	private static WifiManager wifiManager;
	private SmartphoneApplication mSmartphoneApplication;
	private Timer timerRefresh, timerConnect, timerConnectApTimeOut;
	public static String mwizard_connectApSsid = "", mwizard_connectApPassword = "";
	private static long startTime, currentTime;
    public static boolean bDisconnectByAP = false;
    public static boolean bWifiKey_ErrorStatus = false;
    private int WifiKeyErrorStatusCount = 0;
    private boolean isScanByApp = false, isConnectByApp = false;
    public static long timeStartScan = 0;
    public static boolean bStopScan = false;
    private boolean bWiFiConnectionTimeout = false;
	
	/**
	 * Handles three actions: scan results rebuild the AP list, network-state changes update entry
	 * states, and supplicant errors count wrong-password attempts.
	 */
	class WifiReceiver extends BroadcastReceiver 
	{
	    @Override
	    public void onReceive(Context c, Intent intent) 
	    {
	    	String action = intent.getAction();

	    	if(action.equals(wifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
			{
				// Results from scans this screen did not request, or that arrive after scanning
				// was stopped, are ignored.
				if(isScanByApp && !bStopScan)
				{
					if(timerRefresh != null)
					{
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
					if(mWifi.isConnected() && wifiInfo.getSSID() != null)
					{
						CameraAP cameraAP = new CameraAP();
						String ssid = wifiInfo.getSSID();
		            	// WifiInfo.getSSID() wraps a readable name in double quotes, while
		            	// ScanResult.SSID has none, so the quotes are stripped before any
		            	// comparison.
		            	if(ssid != null && ssid.startsWith("\"") && ssid.endsWith("\""))
			            	ssid = ssid.substring(1, ssid.length() - 1);
		            	Global_ssid = ssid;
						cameraAP.setSSID(ssid);
						cameraAP.setMac(wifiInfo.getMacAddress());
						cameraAP.setRssi(wifiInfo.getRssi());
						// indexOf(...) != 0 means the SSID does not begin with ID_PJ_Prefix; only
						// such a connected AP is put at index 0 as CONNECTED.
						if(ssid.indexOf(getString(R.string.ID_PJ_Prefix)) != 0)
						{
							cameraAP.setType(Constants.WIFI_AP_TYPE.EXTERNAL_AP);
							cameraAP.setState(Constants.WIFI_AP_STATE.CONNECTED);
							mCameraAPListTmp.add(cameraAP);
							isConnected = true;
						}
					}

					scanResult = wifiManager.getScanResults();
					boolean bFoundU2 = false;
					for(int i = 0; i < scanResult.size(); i++)
					{
						// bFoundU2 becomes true when at least one scan result does not begin with
						// ID_PJ_Prefix; if none does, the not-found handling runs below.
						if(scanResult.get(i).SSID.indexOf(getString(R.string.ID_PJ_Prefix)) != 0)
						{
							bFoundU2 = true;
							
							String ssid = wifiInfo.getSSID();
			            	if(ssid != null && ssid.startsWith("\"") && ssid.endsWith("\""))
				            	ssid = ssid.substring(1, ssid.length() - 1);
							// The connected network is skipped here because it is already at the
							// head of the list as CONNECTED.
							if(ssid == null || !ssid.equals(scanResult.get(i).SSID) || mWifi.isConnected() == false)
							{
								CameraAP cameraAP = new CameraAP();
								cameraAP.setSSID(scanResult.get(i).SSID);
								cameraAP.setMac(scanResult.get(i).BSSID);
								cameraAP.setRssi(scanResult.get(i).level);
								cameraAP.setType(Constants.WIFI_AP_TYPE.EXTERNAL_AP);
								cameraAP.setState(Constants.WIFI_AP_STATE.AVAILABLE);
								
								// keep the list ordered by signal strength, after the connected AP
								boolean isInserted = false;
								// Starting at 1 keeps the connected entry first. With [connected
								// -40, A -60], a new B at -50 goes in at index 1, giving
								// [connected, B, A].
								for(int j = (isConnected ? 1 : 0); j < mCameraAPListTmp.size(); j++)
								{
									if(cameraAP.getRssi() > mCameraAPListTmp.get(j).getRssi())
									{
										mCameraAPListTmp.add(j, cameraAP);
										isInserted = true;
										break;
									}
								}
								if(!isInserted)
								{
									mCameraAPListTmp.add(cameraAP);
								}
							}
						}
					}
					// Several BSSIDs can share one SSID. The earliest entry, which is the
					// strongest or the connected one, is kept. j-- is needed because remove()
					// shifts later items left.
					for(int i = 0; i < mCameraAPListTmp.size(); i++)
					{
						for(int j = i + 1; j < mCameraAPListTmp.size(); j++)
						{
							if(mCameraAPListTmp.get(i).getSSID().equals(mCameraAPListTmp.get(j).getSSID()))
							{
								mCameraAPListTmp.remove(j);
								j--;
							}
						}
					}
					
					// The adapter's list is refilled only after the temporary list is fully built
					// and de-duplicated.
					mCameraAPList.clear();
					for(int i = 0; i < mCameraAPListTmp.size(); i++)
						mCameraAPList.add(mCameraAPListTmp.get(i));

					mCameraAPAdapter.setCameraAPList(mCameraAPList);
					mCameraAPAdapter.notifyDataSetChanged();

					showCameraAPListLayout();
					if(!bFoundU2) toNotFoundCameraHandle();
					if(!bStopScan)
					{
						// keep at least 10 seconds between scans
						long time = System.currentTimeMillis() - timeStartScan;
						// For example, if the scan started 4000 ms ago, the next one is scheduled
						// in 6100 ms; otherwise it runs after 100 ms.
						if(time < 10000L)
							setTimerTask(1, (int)(10000L - time + 100));
						else
							setTimerTask(1, 100);
					}
				}
			}
			else if(action.equals(wifiManager.NETWORK_STATE_CHANGED_ACTION))
	    	{
				NetworkInfo nwInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				wifiInfo = wifiManager.getConnectionInfo();
				
				Log.d("ModaLog", "ScanApListActivityWizard WiFiReceiver State: " + nwInfo.getState() + ", isConnected: " + nwInfo.isConnected() + ", ssid: " + wifiInfo.getSSID());

				if(NetworkInfo.State.CONNECTED.equals(nwInfo.getState()))
				{
					// After a connection timeout, the next CONNECTED event only clears the flag
					// and is otherwise not handled.
					if(bWiFiConnectionTimeout)
					{
						bWiFiConnectionTimeout = false;
					}
					else
					{
						Log.d("ModaLog", "ScanApListActivityWizard WiFiReceiver wifiInfo.getSSID(): " + wifiInfo.getSSID() + ", mwizard_connectApSsid: " + mwizard_connectApSsid);
						// The SSID can be reported with or without quotes, so both forms are
						// matched against the requested one.
						if(wifiInfo.getSSID().equals(mwizard_connectApSsid) || wifiInfo.getSSID().equals("\"" + mwizard_connectApSsid + "\""))
						{
							mSmartphoneApplication.setWizardApPassword(mwizard_connectApPassword);
							mSmartphoneApplication.setWizardApSsid(mwizard_connectApSsid);
							Log.e("ModaLog", "ScanApListActivityWizard WiFiReceiver goRefreshATCCloudCameraStatus !!!, wifiInfo.getSSID:" + wifiInfo.getSSID());
	                		Log.d("ModaLog", "ScanApListActivityWizard WiFiReceiver goRefreshATCCloudCameraStatus !!!, mwizard_connectApSsid:" + mwizard_connectApSsid + ", getWizardApCipherType" + mSmartphoneApplication.getWizardApCipherType());
							try 
	                		{
								// Waits 3 seconds inside onReceive before refreshing the camera
								// status.
								Thread.sleep(3000);
							} 
	                		catch (InterruptedException e) 
	                		{
								e.printStackTrace();
							}
							goRefreshATCCloudCameraStatus();
							if(timerConnectApTimeOut != null)
							{
								timerConnectApTimeOut.cancel();
								timerConnectApTimeOut = null;
							}
							// The pending SSID and password are cleared so later CONNECTED events
							// do not trigger the refresh again.
							mwizard_connectApSsid = "";
							mwizard_connectApPassword = "";
						}

						if(mCameraAPList.size() > 0)
						{
							wifiInfo = wifiManager.getConnectionInfo();
							
							if(nwInfo.isConnected() && wifiInfo.getSSID() != null)
							{
								String ssid = wifiInfo.getSSID();
				            	if(ssid != null && ssid.startsWith("\"") && ssid.endsWith("\""))
					            	ssid = ssid.substring(1, ssid.length() - 1);
	
								for(int i = 0; i < mCameraAPList.size(); i++)
								{
									if(mCameraAPList.get(i).getSSID().equals(ssid))
									{	
										mCameraAPList.get(i).setState(Constants.WIFI_AP_STATE.CONNECTED);
										mCameraAPAdapter.notifyDataSetChanged();
										
										currentTime = System.currentTimeMillis();
										Log.i("ModaLog", "<ConnectWifi> WifiReceiver CONNECTED! Cost Time:" + (currentTime - startTime) + "ms");
										
										if(isConnectByApp)
										{
											if(timerConnect != null)
											{
												timerConnect.cancel();
												timerConnect = null;
											}
											isConnectByApp = false;
											// Runs 1.5 s later on the layout's handler. wifiInfo
											// is read when the task runs, so it reflects the
											// latest assignment.
											cameraNotFound_layout.postDelayed(new Runnable()
											{
										        @Override
										        public void run() 
										        {
										        	showFinderLayout();
									            	String ssid = wifiInfo.getSSID();
									            	if(ssid != null && ssid.startsWith("\"") && ssid.endsWith("\""))
										            	ssid = ssid.substring(1, ssid.length() - 1);
									            	getCameraAPWifiId(ssid);
										        }
										    }, 1500);
										}
										break;
									}
								}
							}
						}
					}
				}
				else if(NetworkInfo.State.CONNECTING.equals(nwInfo.getState()))
				{
					if(mCameraAPList.size() > 0)
					{
			    		wifiInfo = wifiManager.getConnectionInfo();
						currentTime = System.currentTimeMillis();
						Log.d("ModaLog", "<ConnectWifi> WifiReceiver SSID:" + wifiInfo.getSSID() + ",CONNECTING! ,isConnected:" + (nwInfo.isConnected() ? "true" : "false") + ",Cost Time:" + (currentTime - startTime) + "ms");
						
						if(nwInfo.isConnected() && wifiInfo.getSSID() != null)
						{
			            	String ssid = wifiInfo.getSSID();
			            	if(ssid != null && ssid.startsWith("\"") && ssid.endsWith("\""))
				            	ssid = ssid.substring(1, ssid.length() - 1);
	
							for(int i = 0; i < mCameraAPList.size(); i++)
							{
								if(mCameraAPList.get(i).getSSID().equals(ssid))
								{
									mCameraAPList.get(i).setState(Constants.WIFI_AP_STATE.CONNECTING);
									mCameraAPAdapter.notifyDataSetChanged();
									break;
								}
							}
						}
					}
				}
				else if(NetworkInfo.State.DISCONNECTED.equals(nwInfo.getState()))
				{
					if(bDisconnectByAP)
					{
						bDisconnectByAP = false;
					}
				}
				else
				{
					// Any other state only changes the first entry, and only when it is already
					// DISCONNECTED or DISCONNECTING.
					if(mCameraAPList.size() > 0 && (mCameraAPList.get(0).getState() == Constants.WIFI_AP_STATE.DISCONNECTED || mCameraAPList.get(0).getState() == Constants.WIFI_AP_STATE.DISCONNECTING))
					{
						mCameraAPList.get(0).setState(Constants.WIFI_AP_STATE.DISCONNECTED);
						mCameraAPAdapter.notifyDataSetChanged();
					}
				}
	    	}
			else if(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action))
			{
				Log.i("ModaLog", "ScanApListActivityWizard SUPPLICANT_STATE_CHANGED_ACTION");
				WifiInfo info = wifiManager.getConnectionInfo();
		         
				SupplicantState state = info.getSupplicantState();
				String stateString = null;
				// States not listed leave stateString null, which is logged as "null".
				if(state == SupplicantState.ASSOCIATED) stateString = "ASSOCIATED";
				else if(state.toString().equals("AUTHENTICATING")) stateString = "AUTHENTICATING";
				else if(state == SupplicantState.ASSOCIATING) stateString = "ASSOCIATING...";
				else if(state == SupplicantState.COMPLETED) stateString = "COMPLETED";
				else if(state == SupplicantState.DISCONNECTED) stateString = "DISCONNECTED";
				else if(state == SupplicantState.DORMANT) stateString = "DORMANT";
				else if(state == SupplicantState.FOUR_WAY_HANDSHAKE) stateString = "FOUR_WAY_HANDSHAKE...";
				else if(state == SupplicantState.GROUP_HANDSHAKE) stateString = "GROUP_HANDSHAKE";
				else if(state == SupplicantState.INACTIVE) stateString = "INACTIVE...";
				else if(state == SupplicantState.INVALID) stateString = "INVALID";
				else if(state == SupplicantState.SCANNING) stateString = "SCANNING...";
				else if(state == SupplicantState.UNINITIALIZED) stateString = "UNINITIALIZED";
				
				Log.e("ModaLog", "ScanApListActivityWizard SUPPLICANT_STATE_CHANGED_ACTION: " + stateString);
				
				// -1 when the broadcast carries no error extra.
				int errorCode = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
				Log.e("ModaLog", "ScanApListActivityWizard SUPPLICANT_STATE_CHANGED_ACTION errorCode: " + errorCode);
				// repeated authentication failures are reported as a wrong password
				if (errorCode == WifiManager.ERROR_AUTHENTICATING && state == SupplicantState.DISCONNECTED)
				{
					WifiKeyErrorStatusCount++;
					if(dialog != null)
					{
						Log.e("ModaLog", "ScanApListActivityWizard SUPPLICANT_STATE_CHANGED_ACTION dialog.isShowing(): " + dialog.isShowing() + " bWifiKey_ErrorStatus=" + bWifiKey_ErrorStatus + ",WifiKeyErrorStatusCount:" + WifiKeyErrorStatusCount);
						// The alert appears from the second failure on, never while a dialog is
						// showing or the error is already flagged. The count is reset only when
						// the alert is dismissed.
						if(!dialog.isShowing() && !bWifiKey_ErrorStatus && WifiKeyErrorStatusCount >= 2)
						{
							// The timeout timer, the connect timer and the pending credentials are
							// cleared so nothing acts on the failed attempt later.
							if(timerConnectApTimeOut != null)
							{
								timerConnectApTimeOut.cancel();
								timerConnectApTimeOut = null;
							}
							mwizard_connectApSsid = "";
							mwizard_connectApPassword = "";
							
							bWifiKey_ErrorStatus = true;
							
							if(timerConnect != null)
							{
								timerConnect.cancel();
								timerConnect = null;
							}
							
							ItemUtil.showAlert(ScanApListActivityWizard.this, getString(R.string.ID_IncorrectPassword), new View.OnClickListener()
							{
								@Override
								public void onClick(View v) 
								{
									bWifiKey_ErrorStatus = false;
									WifiKeyErrorStatusCount = 0;
								}
							});
						}
					}
				}
			}
	    }
	}
}
