package com.GalsaRio.smartphone.activity.wizard;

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

public class CameraCloudNScanListActivityWizard extends Activity implements CameraComm.CameraCommEventListener,
        CameraComm.MessageLoggerListener {
    private boolean bCheckingCloudCamera = false;

    private SmartphoneApplication mSmartphoneApplication;
    private List<CloudCamera> mCloudCameraList;
    private CloudCameraAdapter mCloudCameraAdapter;

    private SmartPhoneAsyncTask<Void, String, Void> mRefreshATCCloudCameraStatusTask;

    private CameraComm m_CameraComm = null;
    private boolean m_Initialized = false;
    private boolean m_Connecting = false;
    private boolean m_Error = false;

    private Thread statusThread = null;
    private BusyRunnable statusRunnable = null;

    private boolean bCannotConnectCloudServer = false;

    private boolean bCheckCloudCameraStatus = true;
    private int idxCurrentViewer = -1;

    /**
     * AsyncTask that loads the saved cloud cameras, starts the status checking and
     * logs in to the cloud server with each saved camera until one succeeds
     */
    public void goRefreshATCCloudCameraStatus() {

        Log.i("AlexLog", "CameraCloudNScanListActivityWizard Enter goRefreshATCCloudCameraStatus(bCheckingCloudCamera=" + bCheckingCloudCamera + ")");
        if (!bCheckingCloudCamera) {
            m_Connecting = true;
            mRefreshATCCloudCameraStatusTask = (new SmartPhoneAsyncTask<Void, String, Void>(this, false) {
                @Override
                protected Void doInBackground(Void params) throws ConnectionException, ResponseException,
                        InvalidNetworkException {
                    Log.i("AlexLog", "CameraCloudNScanListActivityWizard goRefreshATCCloudCameraStatus Enter doInBackground");
                    bCheckingCloudCamera = true;
                    bCheckCloudCameraStatus = true;
                    m_Error = false;
                    mCloudCameraList.clear();
                    JSONArray jArray = new JSONArray();
                    try {
                        jArray = JSONSharedPreferences.loadJSONArray(CameraCloudNScanListActivityWizard.this, "SMARTPHNOE_", "CLOUDCAMERA");
                    } catch (JSONException e1) {
                        throw new RuntimeException(e1);
                    }
                    Log.i("KimLog", "CameraCloudNScanListActivityWizard goRefreshATCCloudCameraStatus, jArray length: " + (jArray != null ? jArray.length() : 0));
                    if ((jArray != null) && jArray.length() != 0) {
                        try {
                            for (int j = 0; j < jArray.length(); j++) {
                                String ID = jArray.getJSONObject(j).getString("CameraID");
                                String Name = jArray.getJSONObject(j).getString("CameraName");
                                String Password = jArray.getJSONObject(j).getString("Password");
                                CloudCamera cam = new CloudCamera();
                                cam.setID(ID);
                                cam.setName(Name);
                                cam.setPass(Password);
                                cam.setIP("127.0.0.1");
                                cam.setHttpPort("8080");
                                cam.setRtspPort("8554");
                                cam.setStatus(Constants.CLOUD_CAMERA_STATUS.SEARCHING);
                                mCloudCameraList.add(cam);
                            }
                        } catch (JSONException e) {
                            Log.e("AlexLog", "CameraCloudNScanListActivityWizard jArray excpetion  = " + e.toString());
                            throw new RuntimeException(e);
                        }
                    }
                    mCloudCameraAdapter.setCloudCameraList(mCloudCameraList);
                    publishProgress(new String[] { "" });

                    m_CameraComm = mSmartphoneApplication.getCameraComm();
                    Log.i("KimLog", "CameraCloudNScanListActivityWizard goRefreshATCCloudCameraStatus m_CameraComm: " + m_CameraComm +",statusRunnable:"+statusRunnable+",bCheckCloudCameraStatus:"+bCheckCloudCameraStatus);
                    if(m_CameraComm!=null) {
                        m_CameraComm.setEventListener(CameraCloudNScanListActivityWizard.this);
                        // hook the Message
                        m_CameraComm.setMessageLogListener(CameraCloudNScanListActivityWizard.this);
                        if (statusRunnable == null) {
                            Log.e("KimLog", "CameraCloudNScanListActivityWizard goRefreshATCCloudCameraStatus SetupStatusRunnable()!");
                            SetupStatusRunnable();
                        }
                        if ((statusThread == null) && (bCheckCloudCameraStatus)) {
                            statusRunnable.setBreakThread(false);
                            statusThread = new Thread(statusRunnable);
                            statusThread.start();
                        }
                        return null;
                    }
                    // stop the Cloud Camera status checking
                        if (statusThread != null) {
                            statusRunnable.setBreakThread(true);
                            statusThread.interrupt();
                            statusThread = null;
                        }

                    String u_domain = "@xmpp-server1";
                    String serverHost = "cloudserver1.example";

                    idxCurrentViewer = -1;

                    if ((jArray != null) && jArray.length() != 0) {
                        try {
                            for (int j = 0; j < jArray.length(); j++) {
                                m_Error = false;
                                bCannotConnectCloudServer = false;
                                String u = "V" + getString(R.string.ID_PJ_Prefix) + jArray.getJSONObject(j).getString("CameraID");
                                String p = new StringBuilder(u).reverse().toString();
                                u = u + u_domain;

                                Log.i("KimLog", "CameraCloudNScanListActivityWizard goRefreshATCCloudCameraStatus, " + j +"/"+ jArray.length() + ", u:" + u + ", s:" + serverHost);

                                if (m_CameraComm == null) {
                                    m_Initialized = false;
                                    m_CameraComm = new CameraComm(u, p, serverHost, false, CameraCloudNScanListActivityWizard.this, CameraCloudNScanListActivityWizard.this);
                                    Log.e("KimLog", "CameraCloudNScanListActivityWizard goRefreshATCCloudCameraStatus new CameraComm !!!");
                                }
                                if (m_CameraComm == null) {
                                    Log.e("KimLog", "goRefreshATCCloudCameraStatus, Failed to new CameraComm");
                                    break;
                                }

                                int cntDn = 120;

                                // wait until the login succeeds or fails
                                while (cntDn-- > 0 && !m_Initialized && !m_Error) {
                                    Log.i("AlexLog", "Alex goRefreshATCCloudCameraStatus, m_Initialized: " + m_Initialized + "(cntDn=)" + cntDn);
                                    if (isCancelled()) {
                                        break;
                                    }
                                    try {
                                        Thread.sleep(1000);

                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        Log.i("AlexLog", "Alex goRefreshATCCloudCameraStatus, Interrupted!");
                                        return null;
                                    }
                                }
                                if (m_Error) {
                                    Log.e("KimLog", "goRefreshATCCloudCameraStatus, m_Error: " + m_CameraComm.GetErrorMessage());
                                    publishProgress(new String[] {
                                            "DEBUG- login with ID: " + jArray.getJSONObject(j).getString("CameraID") + ", m_Error: " + m_CameraComm.GetErrorMessage() });
                                    bCannotConnectCloudServer = m_CameraComm.GetErrorMessage().contains(serverHost);
                                    if (m_CameraComm != null) {
                                        m_CameraComm.setEventListener(null);
                                        m_CameraComm.setMessageLogListener(null);
                                        m_CameraComm.Disconnect();
                                        m_CameraComm.ForceRelease();
                                        m_CameraComm = null;
                                    }
                                    if (bCannotConnectCloudServer) {
                                        break;
                                    }
                                } else if (m_Initialized) {
                                    publishProgress(new String[] {
                                            "DEBUG- login with ID: " + jArray.getJSONObject(j).getString("CameraID") + ", m_Initialized: " + m_Initialized });
                                    mSmartphoneApplication.setCameraComm(m_CameraComm);
                                    idxCurrentViewer = j;
                                    break;
                                }
                            }
                        } catch (JSONException e1) {
                            throw new RuntimeException(e1);
                        }
                        Log.i("AlexLog", "CameraCloudNScanListActivityWizard goRefreshATCCloudCameraStatus After m_Initialized = " + m_Initialized);

                        if (!m_Initialized) {
                            mCloudCameraList.clear();
                            if ((jArray != null) && jArray.length() != 0) {
                                try {
                                    for (int j = 0; j < jArray.length(); j++) {
                                        String ID = jArray.getJSONObject(j).getString("CameraID");
                                        String Name = jArray.getJSONObject(j).getString("CameraName");
                                        String Password = jArray.getJSONObject(j).getString("Password");
                                        CloudCamera cam = new CloudCamera();
                                        cam.setID(ID);
                                        cam.setName(Name);
                                        cam.setPass(Password);
                                        cam.setIP("127.0.0.1");
                                        cam.setHttpPort("8080");
                                        cam.setRtspPort("8554");
                                        cam.setStatus(Constants.CLOUD_CAMERA_STATUS.UNKNOWN);
                                        mCloudCameraList.add(cam);
                                    }
                                } catch (JSONException e) {
                                    Log.e("AlexLog", "CameraCloudNScanListActivityWizard goRefreshATCCloudCameraStatus jArray excpetion  = " + e.toString());
                                    throw new RuntimeException(e);
                                }
                            }
                            mCloudCameraAdapter.setCloudCameraList(mCloudCameraList);
                        }

                        Log.i("AlexLog", "Alex SmartPhoneAsyncTask Exit doInBackground");
                    } else {
                        // there is no saved cloud camera
                        Log.i("KimLog", "CameraCloudNScanListActivityWizard goRefreshATCCloudCameraStatus, there is no saved cloud camera.");
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    super.onPostExecute(result);
                }

                @Override
                protected boolean handleException(Exception ex) {
                    Log.e("AlexLog", "Alex SmartPhoneAsyncTask handleException - " + ex.toString());
                    m_Connecting = false;
                    bCheckingCloudCamera = false;

                    return super.handleException(ex);

                }

                @Override
                protected void onProgressUpdate(String... values) {
                    String strText = values[0];

                    if (0 == strText.length()) {
                        m_Connecting = false;
                        mCloudCameraAdapter.notifyDataSetChanged();
                        showCloudCameraListLayout();
                    } else {
                        if (mSmartphoneApplication.getIsDebug()) {
                            MyToast.makeText(getApplicationContext(), strText, Toast.LENGTH_SHORT).show();
                        }
                    }

                    super.onProgressUpdate(values);
                }

                @Override
                protected void doOnSuccess(Void results) {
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
            });

            mRefreshATCCloudCameraStatusTask.execute();
        }
    }

}
