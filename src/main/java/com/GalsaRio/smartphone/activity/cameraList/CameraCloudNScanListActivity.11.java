package com.GalsaRio.smartphone.activity.cameraList;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.Jalvotro.smartphone.ApiConstant;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CloudCamera;
import com.Jalvotro.smartphone.rtsp.BusyRunnable;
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
 * This activity receives CameraComm connection events and log messages. It keeps a list of cloud
 * cameras in shared preferences. Work from events that touches views or starts screens is posted
 * with runOnUiThread.
 */
public class CameraCloudNScanListActivity extends Activity implements CameraComm.CameraCommEventListener,
        CameraComm.MessageLoggerListener {
    private SmartPhoneAsyncTask<Void, String, Void> mRefreshATCCloudCameraStatusTask;
    private CameraComm m_CameraComm = null;
    private boolean m_Initialized = false;
    private boolean m_Error = false;
    private boolean m_Connected = false;
    private boolean m_InPreview = false;
    private SmartphoneApplication mSmartphoneApplication;
    /**
     * This is a fixed receive buffer of 500 bytes for et_OnRawData.
     */
    private byte[] m_RecevedRawData = new byte[500];
    private Thread statusThread = null;
    private BusyRunnable statusRunnable = null;
    private boolean bCannotConnectCloudServer = false;
    private boolean bCheckCloudCameraStatus = true;
    private CloudCamera mCloudCamera;
    private String camPas = "";

    private int getCpuBogoMIPSInfo() {
        int CPU_BogoMIPS = 0;
        String str = null;
        // The ABI line is prepended to the buffer and does not contain "BogoMIPS", so it does not
        // change the result.
        String str1 = "abi: " + Build.CPU_ABI + "\n";
        StringBuffer sb = new StringBuffer();
        sb.append(str1);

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

        str = sb.toString();
        try {
            // Only the first "BogoMIPS" line is used. The +10 skips the 8-letter label plus two
            // separator characters. The end is the first '.' after the label, so only the integer
            // part is parsed. For example "BogoMIPS\t: 38.40" gives " 38", which becomes 38.
            int str_index = str.indexOf("BogoMIPS");
            int str_index_End = str.indexOf(".", str_index);
            if (str_index_End == -1) {
                str_index_End = str.indexOf("\n", str_index);
            }
            str = str.substring(str_index + 10, str_index_End);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return CPU_BogoMIPS;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return CPU_BogoMIPS;
        }
        str = str.trim();
        try {
            CPU_BogoMIPS = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return CPU_BogoMIPS;
    }

    private int getCpuProcessorNumInfo() {
        int CPU_Proce_Num = 0;
        String str = null;
        String str1 = "abi: " + Build.CPU_ABI + "\n";
        StringBuffer sb = new StringBuffer();
        sb.append(str1);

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

        str = sb.toString();
        try {
            // The last "processor" line holds the highest zero-based core index. The +11 skips the
            // 9-letter label plus two separators, so on a four-core listing "processor\t: 3"
            // yields 3. The method returns 0 when no such line exists or parsing fails.
            int str_index = str.lastIndexOf("processor");
            if (str_index == -1) {
                return CPU_Proce_Num;
            }
            int str_index_End = str.indexOf("\n", str_index);
            str = str.substring(str_index + 11, str_index_End);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return CPU_Proce_Num;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return CPU_Proce_Num;
        }
        str = str.trim();
        try {
            CPU_Proce_Num = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return CPU_Proce_Num;
    }

    private int getAvaiProceNumInfo() {
        int Available_Proce_Num = 0;

        Available_Proce_Num = Runtime.getRuntime().availableProcessors();
        return Available_Proce_Num;
    }

    private float screenHeight;
    private float screenWidth;
    private float density;

    /**
     * The pixel sizes are stored as floats, and densityDpi is only logged.
     */
    void getScreenSizeandDensity() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenHeight = metric.heightPixels;
        screenWidth = metric.widthPixels;
        density = metric.density;
        int densityDpi = metric.densityDpi;
        Log.i("ModaLog", "Debuglog: getScreenSizeandDensity screenWidth:" + screenWidth + " screenHeight:"
                + screenHeight + " density=" + density + " densityDpi=" + densityDpi);
    }

    public boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // This returns false when there is no active network at all.
        if (ni == null || !ni.isConnected()) {
            return false;
        } else {
            return ni.isConnected();
        }
    }

    /**
     * This replaces the stored CLOUDCAMERA list with eight sample entries, and then reads it back
     * and logs it. Any JSON error is rethrown unchecked.
     */
    void verifyJSONArrayReadWriteFunction() {
        String strCloudJson = "";
        JSONArray jArray = null;
        JSONArray jArrayNew = null;

        try {
            strCloudJson = "[" +
                    "{\"CameraID\":\"cnyd893da005\",\"CameraName\":\"myCam0\",\"Password\":\"0000\"}," +
                    "{\"CameraID\":\"cnyd893da00a\",\"CameraName\":\"myCam1\",\"Password\":\"1111\"}," +
                    "{\"CameraID\":\"cnyd893da00b\",\"CameraName\":\"myCam2\",\"Password\":\"2222\"}," +
                    "{\"CameraID\":\"cnyd893da00c\",\"CameraName\":\"myCam3\",\"Password\":\"3333\"}," +
                    "{\"CameraID\":\"cnyd893da00d\",\"CameraName\":\"myCam4\",\"Password\":\"4444\"}," +
                    "{\"CameraID\":\"cnyd893da00e\",\"CameraName\":\"myCam5\",\"Password\":\"5555\"}," +
                    "{\"CameraID\":\"cnyd893da00f\",\"CameraName\":\"myCam6\",\"Password\":\"6666\"}," +
                    "{\"CameraID\":\"cnyd893da00g\",\"CameraName\":\"myCam7\",\"Password\":\"7777\"}" +
                    "]";
            jArray = new JSONArray(strCloudJson);
            JSONSharedPreferences.saveJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA", jArray);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        try {
            jArrayNew = new JSONArray();

            jArrayNew = JSONSharedPreferences.loadJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA");
            int len = jArrayNew.length();
            Log.i("ModaLog", " jArrayNew.length()= " + jArrayNew.length());
            Log.i("ModaLog", " jArrayNew= " + jArrayNew);
            for (int i = 0; i < jArrayNew.length(); i++) {
                Log.i("ModaLog", " jArrayNew[i=" + i + "]= " + jArrayNew.get(i));
                Log.i("ModaLog",
                        " jArrayNew[i=" + i + "] DvrID= " + jArrayNew.getJSONObject(i).getString("DvrID"));
                Log.i("ModaLog",
                        " jArrayNew[i=" + i + "] CameraName= " + jArrayNew.getJSONObject(i).getString("CameraName"));
                Log.i("ModaLog",
                        " jArrayNew[i=" + i + "] Password= " + jArrayNew.getJSONObject(i).getString("Password"));
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private void SendRawTest() {
        String rawData = "This is a test string for raw data transfer.";
        // The character count is used as the byte count, which holds for this ASCII-only text.
        m_CameraComm.SendRawData(rawData.getBytes(), rawData.length());

    }

    @Override
    public void OnMessageLog(String msg) {
        Log.e("ModaLog", "1 OnMessageLog, msg:" + msg);
    }

    @Override
    public void OnCameraCommEvent(CameraComm.EventType evtType, CameraComm sender) {
        if (evtType == CameraComm.EventType.et_OnError) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (m_CameraComm != null) {
                        Log.e("ModaLog", "1 OnError: " + m_CameraComm.GetErrorMessage());
                        // These two messages are logged and shown in debug builds, but they do not
                        // set m_Error.
                        if (!m_CameraComm.GetErrorMessage().equals("Cannot get outgoing network information.")
                                && !m_CameraComm.GetErrorMessage().equals("Get camera public IP fail.")) {
                            m_Error = true;
                        }
                        if (mSmartphoneApplication.getIsDebug()) {
                            MyToast.makeText(getApplicationContext(), "DEBUG- " + m_CameraComm.GetErrorMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
        if (evtType == CameraComm.EventType.et_OnInitiated) {
            Log.e("ModaLog", "1 CloudLog, OnCameraCommEvent et_OnInitiated !");
            Log.d("ModaLog", "1 OnCameraCommEvent et_OnInitiated, bCheckCloudCameraStatus:"
                    + bCheckCloudCameraStatus
                    + ", statusThread:" + statusThread + ", statusRunnable:"
                    + statusRunnable + ", m_CameraComm:" + m_CameraComm);
            // The runnable is created once and reused. A thread is started only when none is
            // running and status checking is still enabled.
            if (statusRunnable == null) {
                SetupStatusRunnable();
            }
            if (statusThread == null && bCheckCloudCameraStatus) {
                statusRunnable.setBreakThread(false);
                statusThread = new Thread(statusRunnable);
                statusThread.start();
            }
            m_Initialized = true;
        }
        if (evtType == CameraComm.EventType.et_OnConnect) {
            Log.i("ModaLog", "1 CloudLog, OnCameraCommEvent et_OnConnect HTTP session key:"
                    + m_CameraComm.m_CameraHTTPSessionKey + ", pairing ver.:"
                    + m_CameraComm.m_Camera_FW_Version);
            m_Connected = true;

            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  Camera currentcamera = new Camera();
                                  currentcamera.setIp(mCloudCamera.getIP());
                                  currentcamera.setName(mCloudCamera.getName());
                                  currentcamera.setWifiID(mCloudCamera.getID());
                                  currentcamera.setPort(mCloudCamera.getHttpPort());
                                  currentcamera.setRtspPort(mCloudCamera.getRtspPort());
                                  // The same password is stored as both the parent and the current
                                  // camera password. The session key ends up as the HTTP session
                                  // key of this connection.
                                  String password = camPas;
                                  mSmartphoneApplication.setFwVersion("666");
                                  mSmartphoneApplication.setModel("U30");
                                  mSmartphoneApplication.setPn("A88");
                                  mSmartphoneApplication.setCameraID(mCloudCamera.getID());
                                  mSmartphoneApplication.setH264Path(true);
                                  mSmartphoneApplication.setParentSessionKey(m_CameraComm.m_CameraHTTPSessionKey);
                                  mSmartphoneApplication.setParentCameraPassword(password);
                                  mSmartphoneApplication.setCamera(currentcamera);
                                  mSmartphoneApplication.setSessionKey("");
                                  mSmartphoneApplication.setCameraPassword(password);
                                  mSmartphoneApplication.setSessionKey(m_CameraComm.m_CameraHTTPSessionKey);
                                  ApiConstant.initLinkType(currentcamera.getIp(), currentcamera.getPort(), currentcamera.getRtspPort());
                                  // The camera is saved, moving it to the front of the stored
                                  // list, before the preview is opened.
                                  SaveCloudCameraToSharedPreference(mCloudCamera.getID(), mCloudCamera.getName(), password, String.valueOf(mSmartphoneApplication.getRememberPassSetting()));
                                  toPreviewATCCloudHandle();

                                  if (mSmartphoneApplication.getIsDebug()) {
                                      MyToast.makeText(getApplicationContext(), "DEBUG- Pairing ver. " + m_CameraComm.m_Camera_FW_Version, Toast.LENGTH_LONG).show();
                                  }


                              }
                          }
            );




        }

        if (evtType == CameraComm.EventType.et_OnStartPreview) {
            m_InPreview = true;
            Uri rtspuri = Uri.parse(m_CameraComm.m_RTSPUrl);
            Log.i("ModaLog", "1 RTSP URL:" + rtspuri);
            // The RTSP URL of the connection is handed to whichever app handles VIEW for that URI.
            Intent intent = new Intent("android.intent.action.VIEW", rtspuri);
            startActivity(intent);
        }
        if (evtType == CameraComm.EventType.et_OnRawData) {
            // The 500 matches the length of the buffer. The buffer is reused for every raw-data
            // event.
            m_CameraComm.ReadRawData(m_RecevedRawData, 500);
            m_RecevedRawData.toString();
            String s1 = null;
            try {
                s1 = new String(m_RecevedRawData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (evtType == CameraComm.EventType.et_OnDisconnect) {
            Log.e("ModaLog", "1 CloudLog, OnCameraCommEvent et_OnDisconnect !");
        }
        if (evtType == CameraComm.EventType.et_OnServerDisconnect) {
            Log.e("ModaLog", "1 CloudLog, OnCameraCommEvent et_OnServerDisconnect, release m_CameraComm...");

            // The teardown runs on a new thread and ends with a UI-thread post. Status checking is
            // switched off first so that a later et_OnInitiated does not start the status thread
            // again. The task and the thread are then stopped before the connection is released.
            new Thread(new Runnable() {
                public void run() {
                    bCheckCloudCameraStatus = false;

                    if (mRefreshATCCloudCameraStatusTask != null) {
                        mRefreshATCCloudCameraStatusTask.cancel(true);
                        mRefreshATCCloudCameraStatusTask = null;
                    }

                    if (statusThread != null) {
                        statusRunnable.setBreakThread(true);
                        statusThread.interrupt();
                        statusThread = null;
                    }

                    if (m_CameraComm != null) {
                        // Both listeners are detached before ForceRelease so that no further
                        // events or logs reach this activity while the connection is released.
                        m_CameraComm.setEventListener(null);
                        m_CameraComm.setMessageLogListener(null);

                        m_CameraComm.ForceRelease();
                        m_CameraComm = null;
                        // The application also holds a reference to the connection, so it is
                        // cleared along with the field.
                        mSmartphoneApplication.setCameraComm(null);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bCannotConnectCloudServer = true;
                            showCloudCameraListLayout();
                        }
                    });
                }
            }).start();

        }
    }

    boolean SaveCloudCameraToSharedPreference(String id, String name, String pass, String checked) {
        Log.i("ModaLog", "CameraCloudNScanListActivity SaveCloudCameraToSharedPreference id: " + id + ",name:" + name + ",pass:***"
                + ",checked:" + checked);

        try {
            boolean bFound = false;
            String newId = id;
            // The ID prefix is stripped so that stored IDs never carry it. The lookup by ID strips
            // it the same way, so the two must stay in step.
            if (id.startsWith(getString(R.string.ID_PJ_Prefix))) {
                newId = id.substring(getString(R.string.ID_PJ_Prefix).length(), id.length());
            }

            JSONArray jArray = null, jArray2 = null;
            JSONArray jArrayNew = null;
            jArrayNew = new JSONArray();
            // The preference name and key, including the "SMARTPHNOE_" spelling, must match those
            // used by the readers below, or they will see a different list.
            jArrayNew = JSONSharedPreferences.loadJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA");
            Log.i("ModaLog", "CameraCloudNScanListActivity SaveCloudCameraToSharedPreference jArray length: "
                    + (jArrayNew == null ? 0 : jArrayNew.length()));

            // Each value goes through JSONObject.quote, so quotes or backslashes in a name or
            // password cannot break the array. The org.json parser accepts the single-quoted keys.
            String strCloudJson = "[{'CameraID':" + JSONObject.quote(newId) + ",'CameraName':" + JSONObject.quote(name) + ",'Password':"
                    + JSONObject.quote(pass) + ",'Checked':" + JSONObject.quote(checked) + "}]";

            jArray = new JSONArray(strCloudJson);
            Log.i("ModaLog", "CameraCloudNScanListActivity SaveCloudCameraToSharedPreference strCloudJson id: " + newId);
            Log.i("ModaLog", "CameraCloudNScanListActivity SaveCloudCameraToSharedPreference jArrayIn length: " + jArray.length());

            if (jArrayNew != null && jArrayNew.length() != 0) {
                for (int i = 0; i < jArrayNew.length(); i++) {
                    String Id = jArrayNew.getJSONObject(i).getString("CameraID");
                    String name1 = jArrayNew.getJSONObject(i).getString("CameraName");
                    String pass1 = jArrayNew.getJSONObject(i).getString("Password");
                    // Every stored entry must have all four keys. If any entry before the match
                    // lacks one, getString throws, nothing is saved and the method returns false.
                    String checked1 = jArrayNew.getJSONObject(i).getString("Checked");
                    // An entry with the same ID is removed before the new one goes to the front,
                    // so saving an existing camera updates it instead of adding a duplicate.
                    if (Id.equals(newId)) {
                        bFound = true;
                        jArray2 = remove(i, jArrayNew);
                        break;
                    }
                }
            }

            // When the ID matched, the list without the old entry is the one shifted and saved.
            // Otherwise the loaded list is used as it is.
            if (bFound) {
                if (jArray2 != null && jArray2.length() != 0) {
                    // This loop makes room at index 0 by shifting every entry up by one and
                    // growing the array by one. For example [A,B] becomes [A,A,B], and the put
                    // below turns it into [N,A,B]. The saved list is kept most-recent-first.
                    for (int i = jArray2.length(); i > 0; i--) {
                        jArray2.put(i, jArray2.get(i - 1));
                    }
                }
                jArray2.put(0, jArray.get(0));
                JSONSharedPreferences.saveJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA", jArray2);
            } else {
                if (jArrayNew != null && jArrayNew.length() != 0) {
                    for (int i = jArrayNew.length(); i > 0; i--) {
                        jArrayNew.put(i, jArrayNew.get(i - 1));
                    }
                }
                jArrayNew.put(0, jArray.get(0));
                JSONSharedPreferences.saveJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA", jArrayNew);
            }


        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * This returns the password of the first entry whose stored ID equals id with the prefix
     * removed. It returns "" when there is no match or the JSON cannot be read.
     */
    String getCloudCameraPasswordFromSharedPreferenceByID(String id) {
        String retPass = "";
        String Id = "";
        try {
            String newId = id;
            if (id.startsWith(getString(R.string.ID_PJ_Prefix))) {
                newId = id.substring(getString(R.string.ID_PJ_Prefix).length(), id.length());
            }
            JSONArray jArrayNew = null;
            jArrayNew = new JSONArray();

            jArrayNew = JSONSharedPreferences.loadJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA");
            Log.i("ModaLog", "jArray length: " + (jArrayNew == null ? 0 : jArrayNew.length()));
            if (jArrayNew != null && jArrayNew.length() != 0) {
                for (int i = 0; i < jArrayNew.length(); i++) {
                    Id = jArrayNew.getJSONObject(i).getString("CameraID");
                    String pass = jArrayNew.getJSONObject(i).getString("Password");
                    if (Id.equals(newId)) {
                        retPass = pass;
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retPass;
    }

    /**
     * Names are compared exactly and are not required to be unique. The first match, which is the
     * most recently saved entry, wins, and "" is returned when there is none.
     */
    String getCloudCameraPasswordFromSharedPreferenceByName(String name) {
        String retPass = "";
        String Name = "";
        try {
            JSONArray jArrayNew = null;
            jArrayNew = new JSONArray();

            jArrayNew = JSONSharedPreferences.loadJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA");
            Log.i("ModaLog", "getCloudCameraPasswordFromSharedPreferenceByName jArray length: "
                    + (jArrayNew == null ? 0 : jArrayNew.length()));
            if (jArrayNew != null && jArrayNew.length() != 0) {
                for (int i = 0; i < jArrayNew.length(); i++) {
                    Name = jArrayNew.getJSONObject(i).getString("CameraName");
                    String pass = jArrayNew.getJSONObject(i).getString("Password");
                    if (Name.equals(name)) {
                        retPass = pass;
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
