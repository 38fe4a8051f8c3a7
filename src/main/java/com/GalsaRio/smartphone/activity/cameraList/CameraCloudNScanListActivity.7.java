package com.GalsaRio.smartphone.activity.cameraList;

import android.app.Activity;
import android.widget.Toast;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.Jalvotro.smartphone.Adapter.CloudCameraAdapter;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.CloudCamera;
import com.Jalvotro.smartphone.rtsp.BusyRunnable;
import com.Jalvotro.smartphone.util.JSONSharedPreferences;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.chicony.jalvotro.libraries.CameraComm;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CameraCloudNScanListActivity extends Activity implements CameraComm.CameraCommEventListener,
                                                                      CameraComm.MessageLoggerListener{

    private SmartphoneApplication mSmartphoneApplication;

    private List<CloudCamera> mCloudCameraList;
	private CloudCameraAdapter mCloudCameraAdapter;
	
	private SmartPhoneAsyncTask<Void, String, Void> mRefreshATCCloudCameraStatusTask;
	private boolean bCheckingCloudCamera = false;

	private CameraComm m_CameraComm = null;							//	CameraComm class
	private boolean m_Initialized = false;							//	Initialization flag
	private boolean m_Connecting = false;							//	Connect to cloud server flag
	private boolean m_Error = false;								//	Error flag

	private Thread statusThread = null;
	private BusyRunnable statusRunnable = null;

	private boolean bCannotConnectCloudServer = false;
	private boolean bCheckCloudCameraStatus = true;
	private int idxCurrentViewer = -1;

	/**
	 * Rebuilds the list of saved cloud cameras in the background and, when no CameraComm
	 * exists yet, tries to log in with each saved camera until one succeeds.
	 */
	public void goRefreshATCCloudCameraStatus() {
		Log.i("AlexLog", "Alex Enter goRefreshATCCloudCameraStatus(bCheckingCloudCamera=" + bCheckingCloudCamera + ")");

		if(bCheckingCloudCamera == false) {

			m_Connecting = true;

			mRefreshATCCloudCameraStatusTask = new SmartPhoneAsyncTask<Void, String, Void>(this,
					false) {
				@Override
				protected Void doInBackground(Void params)
						throws ConnectionException, ResponseException,
						InvalidNetworkException {

					Log.i("AlexLog", "Alex SmartPhoneAsyncTask Enter doInBackground" );
					bCheckingCloudCamera = true;

					bCheckCloudCameraStatus = true;
					m_Error = false;
					mCloudCameraList.clear();

					JSONArray jArray = new JSONArray();
					try {
						jArray = JSONSharedPreferences.loadJSONArray(
								CameraCloudNScanListActivity.this,
								"SMARTPHNOE_",
								"CLOUDCAMERA");

						Log.i("KimLog", "goRefreshATCCloudCameraStatus, jArray: " + jArray);
					} catch (JSONException e2) {
						throw new RuntimeException(e2);
					}
					if(jArray != null && jArray.length() != 0) {
						try {
							for(int i = 0; i < jArray.length(); i++) {
								String id = jArray.getJSONObject(i).getString("CameraID");
								String name = jArray.getJSONObject(i).getString("CameraName");
								String pass = jArray.getJSONObject(i).getString("Password");

								CloudCamera camera = new CloudCamera();
								camera.setID(id);
								camera.setName(name);
								camera.setPass(pass);
								camera.setIP("127.0.0.1");
								camera.setHttpPort("8080");
								camera.setRtspPort("8554");
								camera.setStatus(Constants.CLOUD_CAMERA_STATUS.SEARCHING);
								mCloudCameraList.add(camera);
							}

							// add an empty camera at the end of the list
							CloudCamera camera = new CloudCamera();
							camera.setStatus(Constants.CLOUD_CAMERA_STATUS.ADD);
							mCloudCameraList.add(camera);

						} catch (JSONException e) {
							Log.e("AlexLog", "Alex jArray excpetion " + " = " + e.toString() );
							throw new RuntimeException(e);
						}
					}
					else {
						CloudCamera camera = new CloudCamera();
						camera.setStatus(Constants.CLOUD_CAMERA_STATUS.ADD);
						mCloudCameraList.add(camera);
					}

					mCloudCameraAdapter.setCloudCameraList(mCloudCameraList);

					publishProgress("");

					m_CameraComm = mSmartphoneApplication.getCameraComm();
					if(m_CameraComm != null) {
						m_CameraComm.setEventListener(CameraCloudNScanListActivity.this);
						m_CameraComm.setMessageLogListener(CameraCloudNScanListActivity.this);

						if(statusRunnable == null) {
							SetupStatusRunnable();
						}
						if(statusThread == null && bCheckCloudCameraStatus == true) {
							statusRunnable.setBreakThread(false);
							statusThread = new Thread(statusRunnable);
							statusThread.start();
						}
					}
					else {
						if(statusThread != null) {
							statusRunnable.setBreakThread(true);
							statusThread.interrupt();
							statusThread = null;
						}

						String u_domain = "@xmpp-server1";
						String s = "cloud-relay.example";

						idxCurrentViewer = -1;
						if(jArray != null && jArray.length() != 0) {
							String u = "";
							String p = "";

							for(int i = 0; i < jArray.length(); i++) {

								m_Error = false;
								bCannotConnectCloudServer = false;

								try {
									u = "V" + getString(R.string.ID_PJ_Prefix) + jArray.getJSONObject(i).getString("CameraID");	// Username
									p = new StringBuilder(u).reverse().toString();	// Password
									u = u + u_domain;

									Log.i("KimLog", "goRefreshATCCloudCameraStatus, " + i + "/" + jArray.length() + ", u:" + u + ", s:" + s);

									if(m_CameraComm == null) {
										m_Initialized = false;
										m_CameraComm = new CameraComm(u, p, s,
												false, CameraCloudNScanListActivity.this, CameraCloudNScanListActivity.this);
									}
									if(m_CameraComm == null) {
										Log.e("KimLog", "goRefreshATCCloudCameraStatus, Failed to new CameraComm");
										break;
									}

									int cntDn = 120;  // 120 seconds.
									while(cntDn-- > 0) {
										if(m_Initialized || m_Error)
											break;

										Log.i("AlexLog", "Alex goRefreshATCCloudCameraStatus, m_Initialized: " + m_Initialized + "(cntDn=)" + cntDn);
										if(isCancelled())
											break;

										try {
											Thread.sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
											Log.i("AlexLog", "Alex goRefreshATCCloudCameraStatus, Interrupted!");
											return null;
										}
									}

									if(m_Error) {
										Log.e("KimLog", "goRefreshATCCloudCameraStatus, m_Error: " + m_CameraComm.GetErrorMessage());
										publishProgress("DEBUG- login with ID: "+jArray.getJSONObject(i).getString("CameraID")+", m_Error: " + m_CameraComm.GetErrorMessage());

										bCannotConnectCloudServer = m_CameraComm.GetErrorMessage().contains(s);

										if(m_CameraComm != null) {
											m_CameraComm.setEventListener(null);
											m_CameraComm.setMessageLogListener(null);
											m_CameraComm.ForceRelease();
											m_CameraComm = null;
										}

										if(bCannotConnectCloudServer) {
											break;
										}

									}
									else if(m_Initialized) {

										publishProgress("DEBUG- login with ID: "+jArray.getJSONObject(i).getString("CameraID")+", m_Initialized: " + m_Initialized);

										mSmartphoneApplication.setCameraComm(m_CameraComm);

										idxCurrentViewer = i;

										break;
									}

								} catch (JSONException e2) {
									throw new RuntimeException(e2);
								}
							} // end of for
							Log.i("AlexLog", "Alex After m_Initialized = " + m_Initialized);

							if(m_Initialized == false) {

								mCloudCameraList.clear();
								String id = "";
								String name = "";
								String pass = "";
								if(jArray != null && jArray.length() !=0) {
									try {
										for(int i = 0; i < jArray.length(); i++) {
											id = jArray.getJSONObject(i).getString("CameraID");
											name = jArray.getJSONObject(i).getString("CameraName");
											pass = jArray.getJSONObject(i).getString("Password");

											CloudCamera camera = new CloudCamera();
											camera.setID(id);
											camera.setName(name);
											camera.setPass(pass);
											camera.setIP("127.0.0.1");
											camera.setHttpPort("8080");
											camera.setRtspPort("8554");
											camera.setStatus(Constants.CLOUD_CAMERA_STATUS.UNKNOWN);
											mCloudCameraList.add(camera);
										}

										// add an empty camera at the end of the list
										CloudCamera camera = new CloudCamera();
										camera.setStatus(Constants.CLOUD_CAMERA_STATUS.ADD);
										mCloudCameraList.add(camera);

									} catch (JSONException e) {
										Log.e("AlexLog", "Alex jArray excpetion " + " = " + e.toString() );
										throw new RuntimeException(e);
									}

								}
								else { // add an empty camera at the end of the list
									CloudCamera camera = new CloudCamera();
									camera.setStatus(Constants.CLOUD_CAMERA_STATUS.ADD);
									mCloudCameraList.add(camera);
								}

								mCloudCameraAdapter.setCloudCameraList(mCloudCameraList);
							}

							Log.i("AlexLog", "Alex SmartPhoneAsyncTask Exit doInBackground" );
						}
						else {
							Log.i("KimLog", "goRefreshATCCloudCameraStatus, there is no saved cloud camera.");
						}
					}

					return null;
				}

				@Override
				protected boolean handleException(Exception ex) {
					Log.e("AlexLog", "Alex SmartPhoneAsyncTask handleException - " + ex.toString() );

					m_Connecting = false;
					bCheckingCloudCamera = false;
					return super.handleException(ex);
				}

				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
				}

				@Override
				protected void onProgressUpdate(String... values) {
					String message = values[0];

					if(message.length() == 0) {
						m_Connecting = false;
						mCloudCameraAdapter.notifyDataSetChanged();
						showCloudCameraListLayout();
					}
					else {
						if(mSmartphoneApplication.getIsDebug()) {
							MyToast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
						}
					}

					super.onProgressUpdate(values);
				}

				@Override
				protected void doOnSuccess(Void result) {
					m_Connecting = false;
					bCheckingCloudCamera = false;
					Log.i("AlexLog", "Alex goRefreshATCCloudCameraStatus, doOnSuccess");

					mCloudCameraAdapter.notifyDataSetChanged();
					showCloudCameraListLayout();
				}

				@Override
				protected void onFinishHandle() {
					Log.i("AlexLog", "Alex goRefreshATCCloudCameraStatus, onFinishHandle");
					super.onFinishHandle();
				}

				@Override
				protected void onCancelled() {
					Log.i("AlexLog", "Alex goRefreshATCCloudCameraStatus, onCancelled");

					m_Connecting = false;
					bCheckingCloudCamera = false;

					mCloudCameraAdapter.notifyDataSetChanged();
					showCloudCameraListLayout();

					super.onCancelled();
				}

			};
			mRefreshATCCloudCameraStatusTask.execute();
		}
	}

}
