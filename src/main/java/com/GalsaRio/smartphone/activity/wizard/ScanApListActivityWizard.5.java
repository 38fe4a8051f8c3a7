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

public class ScanApListActivityWizard extends Activity implements CameraComm.CameraCommEventListener,
        CameraComm.MessageLoggerListener {

    private List<CloudCamera> mCloudCameraList;
    private SmartPhoneAsyncTask<Void, String, Void> mRefreshATCCloudCameraStatusTask;

    private boolean bCheckingCloudCamera = false;
    private CloudCameraAdapter mCloudCameraAdapter;
    private SmartphoneApplication mSmartphoneApplication;

    private CameraComm m_CameraComm = null;
    private boolean m_Initialized = false;
    private boolean m_Connecting = false;
    private boolean m_Error = false;
    private Thread statusThread = null;
    private BusyRunnable statusRunnable = null;

    private boolean bCannotConnectCloudServer = false;
    private boolean bCheckCloudCameraStatus = true;
    private int idxCurrentViewer = -1;

    public void goRefreshATCCloudCameraStatus(){
        Log.d("ModaLog", "ScanApListActivityWizard Enter <<<< goRefreshATCCloudCameraStatus >>>>" + " bCheckingCloudCamera:" + bCheckingCloudCamera);

        if(bCheckingCloudCamera) return;

        m_Connecting = true;
        mRefreshATCCloudCameraStatusTask = new SmartPhoneAsyncTask<Void, String, Void>(this, false) {

            @Override
            protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
                String u = "";
                String p = "";
                String s = "";

                Log.i("ModaLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus Enter doInBackground");

                bCheckingCloudCamera = true;
                bCheckCloudCameraStatus = true;
                m_Error = false;
                mCloudCameraList.clear();

                JSONArray jArray = new JSONArray();
                try {
                    jArray = JSONSharedPreferences.loadJSONArray(ScanApListActivityWizard.this, "SMARTPHNOE_", "CLOUDCAMERA");
                    Log.i("ModaLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus, jArray: " + jArray );

                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

                if (jArray != null && jArray.length() != 0) {
                    try {
                        for (int i=0;i<jArray.length();i++){
                            String id    = jArray.getJSONObject(i).getString("CameraID");
                            String name  = jArray.getJSONObject(i).getString("CameraName");
                            String pass  = jArray.getJSONObject(i).getString("Password");

                            CloudCamera cam = new CloudCamera();
                            cam.setID(id);
                            cam.setName(name);
                            cam.setPass(pass);
                            cam.setIP("127.0.0.1");
                            cam.setHttpPort("8080");
                            cam.setRtspPort("8554");
                            cam.setStatus(Constants.CLOUD_CAMERA_STATUS.SEARCHING);
                            mCloudCameraList.add(cam);
                        }
                    } catch (JSONException e) {
                        Log.e("TraceLog", "ScanApListActivityWizard jArray excpetion  = " + e.toString());
                        throw new RuntimeException(e);
                    }
                }
                mCloudCameraAdapter.setCloudCameraList(mCloudCameraList);

                publishProgress("");

                m_CameraComm = mSmartphoneApplication.getCameraComm();
                Log.i("ModaLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus m_CameraComm: " + m_CameraComm + ",statusRunnable:" + statusRunnable + ",bCheckCloudCameraStatus:" + bCheckCloudCameraStatus);
                if (m_CameraComm != null)
                {
                    m_CameraComm.setEventListener(ScanApListActivityWizard.this);
                    m_CameraComm.setMessageLogListener(ScanApListActivityWizard.this);
                    if (statusRunnable == null) {
                        Log.e("ModaLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus SetupStatusRunnable()!");
                        SetupStatusRunnable();
                    }

                    if (statusThread == null && bCheckCloudCameraStatus)
                    {
                        statusRunnable.setBreakThread(false);
                        statusThread = new Thread(statusRunnable);
                        statusThread.start();
                    }
                }
                else
                {
                    if (statusThread != null)
                    {
                        statusRunnable.setBreakThread(true);
                        statusThread.interrupt();
                        statusThread = null;
                    }

                    s = "relay1.cloud.example";
                    idxCurrentViewer = -1;

                    if(jArray != null && jArray.length() != 0) {
                        try {
                            for (int i=0;i<jArray.length();i++){
                                m_Error = false;
                                bCannotConnectCloudServer = false;
                                u = "V" + getString(R.string.ID_PJ_Prefix) + jArray.getJSONObject(i).getString("CameraID");
                                p = new StringBuilder(u).reverse().toString();
                                u = u + "@xmpp-server1";

                                Log.i("ModaLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus, " + i + "/" +jArray.length() + ", u:" + u + ", s:" + s);

                                if (m_CameraComm == null)
                                {
                                    m_Initialized = false;
                                    m_CameraComm = new CameraComm(u, p, s, false, ScanApListActivityWizard.this, ScanApListActivityWizard.this);
                                    Log.e("ModaLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus new CameraComm !!!");
                                }

                                if(m_CameraComm == null){
                                    Log.e("ModaLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus, Failed to new CameraComm");
                                    break;
                                }

                                // Wait up to 120 seconds for the login to succeed or fail
                                int cntDn = 120;
                                while (cntDn-- > 0 && !m_Initialized && !m_Error) {
                                    Log.i("TraceLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus, m_Initialized: " + m_Initialized + "(cntDn=)" + cntDn);
                                    if (isCancelled())
                                        break;
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        Log.i("TraceLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus, Interrupted!");
                                        return null;
                                    }
                                }

                                if (m_Error){
                                    Log.e("ModaLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus, m_Error: " + m_CameraComm.GetErrorMessage());
                                    publishProgress("DEBUG- login with ID: "+ jArray.getJSONObject(i).getString("CameraID") + ", m_Error: " + m_CameraComm.GetErrorMessage());

                                    bCannotConnectCloudServer = m_CameraComm.GetErrorMessage().contains(s);

                                    if (m_CameraComm != null)
                                    {
                                        m_CameraComm.setEventListener(null);
                                        m_CameraComm.setMessageLogListener(null);
                                        m_CameraComm.Disconnect();
                                        m_CameraComm.ForceRelease();
                                        m_CameraComm = null;
                                    }

                                    if(bCannotConnectCloudServer) break;

                                }else if (m_Initialized) {
                                    publishProgress("DEBUG- login with ID: "+ jArray.getJSONObject(i).getString("CameraID") + ", m_Initialized: " + m_Initialized);
                                    mSmartphoneApplication.setCameraComm(m_CameraComm);
                                    idxCurrentViewer = i;
                                    break;
                                }

                            }

                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }

                    }else{
                        Log.e("ModaLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus jArray null  or jArray length 0 !!");

                        m_Error = false;
                        bCannotConnectCloudServer = false;
                        u = "V" + getString(R.string.ID_PJ_Prefix) + "ABCDEFGH";
                        p = new StringBuilder(u).reverse().toString();
                        u = u + "@xmpp-server1";
                        if (m_CameraComm == null)
                        {
                            m_Initialized = false;
                            m_CameraComm = new CameraComm(u, p, s, false, ScanApListActivityWizard.this, ScanApListActivityWizard.this);
                            Log.e("ModaLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus new CameraComm !!!");
                        }

                        if(m_CameraComm != null){
                            // Wait up to 120 seconds for the login to succeed or fail
                            int cntDn = 120;
                            while (cntDn-- > 0 && !m_Initialized && !m_Error) {
                                Log.i("TraceLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus, m_Initialized: " + m_Initialized + "(cntDn=)" + cntDn);
                                if (isCancelled())
                                    break;
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    Log.i("TraceLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus, Interrupted!");
                                    return null;
                                }
                            }

                            if (m_Error){
                                Log.e("ModaLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus, m_Error: " + m_CameraComm.GetErrorMessage());

                                bCannotConnectCloudServer = m_CameraComm.GetErrorMessage().contains(s);

                                if (m_CameraComm != null)
                                {
                                    m_CameraComm.setEventListener(null);
                                    m_CameraComm.setMessageLogListener(null);
                                    m_CameraComm.Disconnect();
                                    m_CameraComm.ForceRelease();
                                    m_CameraComm = null;
                                }

                            }else if (m_Initialized) {
                                mSmartphoneApplication.setCameraComm(m_CameraComm);
                            }

                        }else{
                            Log.e("ModaLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus, Failed to new CameraComm");
                        }
                        Log.i("ModaLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus, there is no saved cloud camera.");
                    }

                    Log.i("TraceLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus After m_Initialized = " + m_Initialized);
                    if (!m_Initialized){
                        mCloudCameraList.clear();

                        if (jArray != null && jArray.length() != 0) {
                            try {
                                for (int i=0;i<jArray.length();i++){
                                    String id    = jArray.getJSONObject(i).getString("CameraID");
                                    String name  = jArray.getJSONObject(i).getString("CameraName");
                                    String pass  = jArray.getJSONObject(i).getString("Password");

                                    CloudCamera cam = new CloudCamera();
                                    cam.setID(id);
                                    cam.setName(name);
                                    cam.setPass(pass);
                                    cam.setIP("127.0.0.1");
                                    cam.setHttpPort("8080");
                                    cam.setRtspPort("8554");
                                    cam.setStatus(Constants.CLOUD_CAMERA_STATUS.UNKNOWN);
                                    mCloudCameraList.add(cam);
                                }

                            } catch (JSONException e) {
                                Log.e("TraceLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus jArray excpetion  = " + e.toString());
                                throw new RuntimeException(e);
                            }
                        }
                        mCloudCameraAdapter.setCloudCameraList(mCloudCameraList);
                    }

                    Log.i("TraceLog", "ScanApListActivityWizard SmartPhoneAsyncTask Exit doInBackground");
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
            }

            @Override
            protected boolean handleException(Exception e) {
                Log.e("TraceLog", "ScanApListActivityWizard SmartPhoneAsyncTask handleException - " + e.toString());
                m_Connecting = false;
                bCheckingCloudCamera = false;
                return super.handleException(e);
            }

            @Override
            protected void onProgressUpdate(String... values) {
                String str = values[0];
                if(str.length() == 0){
                    m_Connecting = false;
                    mCloudCameraAdapter.notifyDataSetChanged();
                    showCloudCameraListLayout();
                }else{
                    if( mSmartphoneApplication.getIsDebug()) {
                        MyToast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
                    }
                }
                super.onProgressUpdate(values);
            }

            @Override
            protected void doOnSuccess(Void aVoid) {
                m_Connecting = false;
                bCheckingCloudCamera = false;
                Log.i("TraceLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus, doOnSuccess");
                mCloudCameraAdapter.notifyDataSetChanged();
                showCloudCameraListLayout();
            }

            @Override
            protected void onFinishHandle() {
                Log.i("TraceLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus, onFinishHandle");
                super.onFinishHandle();
            }

            @Override
            protected void onCancelled() {
                Log.i("TraceLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus, onCancelled");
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
