package com.GalsaRio.smartphone.activity.wizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.PhoneMainActivity;
import com.GalsaRio.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.GalsaRio.smartphone.activity.preview.PreviewATCCloudActivity;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.CloudCamera;
import com.Jalvotro.smartphone.rtsp.BusyRunnable;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.DataUtil;
import com.Jalvotro.smartphone.util.ItemUtil;
import com.Jalvotro.smartphone.util.JSONSharedPreferences;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.chicony.jalvotro.libraries.CameraComm;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wizard screen that connects to a cloud camera through CameraComm and receives its events and log
 * messages. It stops its own status polling before moving on to another screen.
 */
public class ScanApListActivityWizard extends Activity implements CameraComm.CameraCommEventListener,
        CameraComm.MessageLoggerListener {
    /**
     * Set only when the camera is busy or does not respond. Other outcomes leave the value from
     * the previous attempt.
     */
    CameraComm.CameraStatus atcCameraStatus;
    private CameraComm m_CameraComm = null;
    private boolean m_Error = false;
    private boolean m_Connected = false;
    private String camPas = "";
    /**
     * This flag and the next are set only from an exact match on CameraComm's error message after
     * a failed connect.
     */
    private boolean bConnectCameraTimeout = false;
    private boolean bConnectCameraWrongPassword = false;

    public void goATCCloudConnect(final int idx, final String password) {
        mATCCloudConnectTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, false) {
            @Override
            protected Object doInBackground(Void params) throws ConnectionException, ResponseException,
                    InvalidNetworkException {
                Boolean mResult = null;
                String u_domain = "@xmpp-server1";
                String s = "relay1.example";
                // u and camId share the same body and differ only in the leading letter. With a
                // prefix "X" and camera ID "123", u is "VX123" and camId is "CX123".
                String u = "V" + getString(R.string.ID_PJ_Prefix) + mCloudCameraList.get(idx).getID();
                String camId = "C" + getString(R.string.ID_PJ_Prefix) + mCloudCameraList.get(idx).getID();
                String p = new StringBuilder(u).reverse().toString();
                u += u_domain;
                Log.i("ModaLog", "CloudLog, goATCCloudConnect, u:" + u + ", s:" + s);

                System.currentTimeMillis();
                camPas = password;
                // One random base port gives four consecutive player ports. A base of 5000 gives
                // 5000, 5001, 5002 and 5003. The base is also stored on the application.
                int port = DataUtil.randomPort();
                mSmartphoneApplication.setRtpPort(port);
                m_CameraComm.SetPlayerPorts(port, port + 1, port + 2, port + 3);
                m_CameraComm.m_LinkedCameraId = camId;
                // Drops the first character and everything from the first "@", then prefixes "C".
                // For example, "Vab12@host" becomes "Cab12". The pairing user ID must contain "@"
                // after its first character, or substring throws.
                String userId = "C" + m_CameraComm.m_PairingServiceUserId.substring(1,
                        m_CameraComm.m_PairingServiceUserId.indexOf("@"));
                // The connection counts as unpaired when the logged-in pairing account does not
                // match this camera's ID, ignoring case.
                m_CameraComm.m_UnpairedConnection = !userId.equalsIgnoreCase(camId);
                Log.i("ModaLog", "CloudLog, Unpaired:" + m_CameraComm.m_UnpairedConnection + ", camId:" + camId
                        + ", userId:" + userId);
                idxCurrentViewer = idx;
                // The wait loop below ends early only when one of these flags becomes true.
                // Clearing them first keeps a previous attempt's result from ending this wait at
                // once.
                m_Error = false;
                m_Connected = false;
                bConnectCameraTimeout = false;
                bConnectCameraWrongPassword = false;
                m_CameraComm.Connect("dainty", camPas);

                // This runs on the background thread and polls every 3 s for at most 40 rounds, so
                // the wait tops out at 120 s.
                for (int i = 0; i < 40 && (m_Connected == false) && (m_Error == false); i++) {
                    Log.i("ModaLog", "goATCCloudConnect, m_Connected: " + m_Connected);
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Only three exact error texts are recognised. Any other error sets no flag and no
                // status, and returns null.
                if (m_Error) {
                    Log.e("ModaLog", "goATCCloudConnect, Connect m_Error : " + m_CameraComm.GetErrorMessage());
                    bConnectCameraTimeout = m_CameraComm.GetErrorMessage().equals("Connect camera timeout.");
                    bConnectCameraWrongPassword = m_CameraComm.GetErrorMessage().equals(
                            "Account or password is wrong.");
                    if (m_CameraComm.GetErrorMessage().equals("Camera is busy."))
                        atcCameraStatus = CameraComm.CameraStatus.cs_InUsing;

                    mResult = null;
                } else if (!m_Connected) {
                    Log.e("ModaLog", "goATCCloudConnect, Connect m_Connected: " + m_Connected);
                    atcCameraStatus = CameraComm.CameraStatus.cs_NotResponsed;
                    // Clean CameraComm
                    if (m_CameraComm != null) {
                        // Listeners are detached first so this activity gets no events from the
                        // connection being torn down.
                        m_CameraComm.setEventListener(null);
                        m_CameraComm.setMessageLogListener(null);
                        m_CameraComm.Disconnect();
                        m_CameraComm.ForceRelease();
                        m_CameraComm = null;
                        mSmartphoneApplication.setCameraComm(null);
                    }

                    // No Response
                    mResult = null;
                } else
                    mResult = true;

                // Any failure returns null and success returns true; doOnSuccess branches on that
                // null.
                return mResult;
            }

            @Override
            protected boolean handleException(Exception ex) {
                Log.i("ModaLog", "CameraCloudNScanListActivity goATCCloudConnect, handleException, ex:" + ex);

                releaseWakeLock();

                return super.handleException(ex);
            }

            @Override
            protected void doOnSuccess(Object result) {
                Log.i("ModaLog", "CameraCloudNScanListActivity goATCCloudConnect, doOnSuccess, result:" + result
                        + " (" + atcGetCameraCurrectStateTime + "ms)");

                // Checks run in this order: busy, no response, timeout, wrong password. Only the
                // wrong-password case returns early. Every other failure, including an
                // unrecognised error, ends in a status refresh.
                if (result == null) {
                    if (atcCameraStatus == CameraComm.CameraStatus.cs_InUsing) {
                        Log.e("ModaLog", "goATCCloudConnect cs_InUsing ! "
                                + getResources().getString(R.string.ID_CameraOccupied));
                        ItemUtil.showAlert(ScanApListActivityWizard.this,
                                getString(R.string.ID_CameraOccupied),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Dismissing the alert logs out, stops the background
                                        // service, closes the datagram socket and returns to the
                                        // wizard home page.
                                        mSmartphoneApplication.logout();
                                        mCameraService.resetHttpCount();
                                        mSmartphoneApplication.stopBackgroundService();
                                        mCameraService.closeDatagramSocket();
                                        toWizardHomePageActivityHandle();
                                    }
                                });

                        // Debug builds add the recorded state time to the toast.
                        if (mSmartphoneApplication.getIsDebug())
                            MyToast.makeText(getApplicationContext(), "DEBUG- "
                                            + getResources().getString(R.string.ID_CameraOccupied) + " ("
                                            + atcGetCameraCurrectStateTime + "ms)",
                                    Toast.LENGTH_SHORT).show();
                        else
                            MyToast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.ID_CameraOccupied),
                                    Toast.LENGTH_SHORT).show();

                        Log.i("ModaLog", "CameraCloudNScanListActivity goATCCloudConnect atcCameraStatus:"
                                + atcCameraStatus);

                        releaseWakeLock();
                    } else if (atcCameraStatus == CameraComm.CameraStatus.cs_NotResponsed) {
                        ItemUtil.showAlert(ScanApListActivityWizard.this, "Cannot connect to camera !",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mSmartphoneApplication.logout();
                                        mCameraService.resetHttpCount();
                                        mSmartphoneApplication.stopBackgroundService();
                                        mCameraService.closeDatagramSocket();
                                        toWizardHomePageActivityHandle();
                                    }
                                });
                        Log.e("ModaLog", "goATCCloudConnect cs_NotResponsed ! "
                                + getResources().getString(R.string.ID_CameraOccupied));

                        if (mSmartphoneApplication.getIsDebug())
                            MyToast.makeText(getApplicationContext(), "DEBUG- Cannot connect to camera ! ("
                                            + atcGetCameraCurrectStateTime + "ms)",
                                    Toast.LENGTH_SHORT).show();
                        else
                            MyToast.makeText(getApplicationContext(), "Cannot connect to camera !",
                                    Toast.LENGTH_SHORT).show();

                        Log.i("ModaLog", "CameraCloudNScanListActivity goATCCloudConnect atcCameraStatus:"
                                + atcCameraStatus);

                        releaseWakeLock();
                    } else if (bConnectCameraTimeout) {
                        Log.e("ModaLog", "goATCCloudConnect Connect timeout ! ");
                        ItemUtil.showAlert(ScanApListActivityWizard.this, "Connect camera timeout !",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mSmartphoneApplication.logout();
                                        mCameraService.resetHttpCount();
                                        mSmartphoneApplication.stopBackgroundService();
                                        mCameraService.closeDatagramSocket();
                                        toWizardHomePageActivityHandle();
                                    }
                                });
                        if (mSmartphoneApplication.getIsDebug())
                            MyToast.makeText(getApplicationContext(), "DEBUG- Connect camera timeout !",
                                    Toast.LENGTH_SHORT).show();
                        else
                            MyToast.makeText(getApplicationContext(), "Connect camera timeout !",
                                    Toast.LENGTH_SHORT).show();

                        releaseWakeLock();
                    } else if (bConnectCameraWrongPassword) {
                        // Wrong password opens the password dialog and also shows the alert below.
                        // Status is not refreshed in this case.
                        showATCCloudPassWordDialog();

                        Log.e("ModaLog", "goATCCloudConnect Connect Camera Wrong Password ! ");
                        ItemUtil.showAlert(ScanApListActivityWizard.this, "Connect camera wrong password !",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mSmartphoneApplication.logout();
                                        mCameraService.resetHttpCount();
                                        mSmartphoneApplication.stopBackgroundService();
                                        mCameraService.closeDatagramSocket();
                                        toWizardHomePageActivityHandle();
                                    }
                                });
                        if (mSmartphoneApplication.getIsDebug())
                            MyToast.makeText(getApplicationContext(), "DEBUG- Connect camera wrong password !",
                                    Toast.LENGTH_SHORT).show();
                        else
                            MyToast.makeText(getApplicationContext(), "Connect camera wrong password !",
                                    Toast.LENGTH_SHORT).show();

                        releaseWakeLock();

                        return;
                    }

                    // Reached after a busy, no-response, timeout or unrecognised failure.
                    goRefreshATCCloudCameraStatus();
                } else {
                    // On success this callback only shows a debug toast; it starts no navigation.
                    if (mSmartphoneApplication.getIsDebug())
                        MyToast.makeText(getApplicationContext(),
                                "DEBUG- (" + atcGetCameraCurrectStateTime + "ms)", Toast.LENGTH_SHORT)
                                .show();
                }
            }

        };
        mATCCloudConnectTask.execute();
    }

    /**
     * The navigation handlers share one order. First clear the polling flag and stop the status
     * thread, then start the next screen and finish this one, then reset the HTTP count and close
     * the datagram socket.
     */
    public void toPreviewHandle() {
        bCheckCloudCameraStatus = false;

        if (statusThread != null) {
            // The break flag is set before the interrupt so a thread woken from sleep sees it and
            // stops.
            statusRunnable.setBreakThread(true);
            statusThread.interrupt();
            statusThread = null;
        }

        Intent in = new Intent();
        in.setClass(ScanApListActivityWizard.this, PhoneMainActivity.class);

        startActivity(in);
        this.finish();

        mCameraService.resetHttpCount();

        mCameraService.closeDatagramSocket();
    }

    public void toPreviewATCCloudHandle() {
        Log.d("ModaLog", "CameraCloudNScanListActivityWizard toPreviewATCCloudHandle!");
        bCheckCloudCameraStatus = false;

        if (statusThread != null) {
            statusRunnable.setBreakThread(true);
            statusThread.interrupt();
            statusThread = null;
        }

        Intent in = new Intent();
        in.setClass(ScanApListActivityWizard.this, PreviewATCCloudActivity.class);

        startActivity(in);
        this.finish();

        mCameraService.resetHttpCount();

        mCameraService.closeDatagramSocket();
    }

    public void toPreviewWizardHandle() {
        // The mode is set to WIZARD before the wizard preview screen opens.
        mSmartphoneApplication.setCurrentMode("WIZARD");

        bCheckCloudCameraStatus = false;

        if (statusThread != null) {
            statusRunnable.setBreakThread(true);
            statusThread.interrupt();
            statusThread = null;
        }

        Intent in = new Intent();
        in.setClass(ScanApListActivityWizard.this, Preview8ActivityWizard.class);

        startActivity(in);
        this.finish();

        mCameraService.resetHttpCount();

        mCameraService.closeDatagramSocket();
    }

    public void toScanListHandle() {
        bCheckCloudCameraStatus = false;

        if (statusThread != null) {
            statusRunnable.setBreakThread(true);
            statusThread.interrupt();
            statusThread = null;
        }

        Intent in = new Intent();
        in.setClass(ScanApListActivityWizard.this, CameraCloudNScanListActivity.class);

        startActivity(in);
        this.finish();

        mCameraService.resetHttpCount();

        mCameraService.closeDatagramSocket();
    }

    public void toGoCloudNGWizardHandle() {
        Log.d("ModaLog", "CameraCloudNScanListActivityWizard toGoCloudNGWizardHandle");
        bCheckCloudCameraStatus = false;

        if (statusThread != null) {
            statusRunnable.setBreakThread(true);
            statusThread.interrupt();
            statusThread = null;
        }

        Intent in = new Intent();
        in.setClass(ScanApListActivityWizard.this, APProfileSettingActivityResult.class);

        startActivity(in);
        this.finish();

        mCameraService.resetHttpCount();

        mCameraService.closeDatagramSocket();
    }

    public void toCloudSetupHandle(final int pos) {
        Log.i("ModaLog", "toCloudSetupHandle pos:" + pos);

        boolean bDelete = true;

        if (bDelete) {
            // Posted to the UI thread so this handler can be called from a background thread.
            ScanApListActivityWizard.this.runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ScanApListActivityWizard.this);
                    builder.setMessage(getString(R.string.ID_AskDeleteCamera))
                            .setPositiveButton(getResources().getString(R.string.ID_OK),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();

                                            // Polling and the refresh task are stopped before the
                                            // delete so no refresh runs against the list while the
                                            // entry is removed. The delete task restarts the
                                            // refresh when it finishes.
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
                                            showFinderLayout();

                                            goATCCloudDelete(pos);
                                        }
                                    })
                            .setNegativeButton(getResources().getString(R.string.ID_Cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                    // Back and outside touches do not close the dialog; one of the two buttons
                    // must be pressed.
                    builder.setCancelable(false);
                    builder.show();
                }
            });
        } else {
            mSmartphoneApplication.setCurrentMode("CLOUD");
        }
    }

    /**
     * Returns a new array and leaves the input array as it was. idx indexes the list after
     * non-object entries are dropped. For example, remove(1, [{a}, 5, {b}]) gives [{a}], not [{a},
     * {b}]. An out-of-range idx throws.
     */
    public static JSONArray remove(final int idx, final JSONArray from) {
        final List<JSONObject> objs = asList(from);
        objs.remove(idx);

        final JSONArray ja = new JSONArray();
        for (final JSONObject obj : objs) {
            ja.put(obj);
        }

        return ja;
    }

    /**
     * Entries that are not JSON objects are skipped, so the result can be shorter than the array.
     * An empty array gives an empty list.
     */
    public static List<JSONObject> asList(final JSONArray ja) {
        final int len = ja.length();
        final ArrayList<JSONObject> result = new ArrayList<JSONObject>(len);
        for (int i = 0; i < len; i++) {
            final JSONObject obj = ja.optJSONObject(i);
            if (obj != null) {
                result.add(obj);
            }
        }
        return result;
    }

    public void goATCCloudDelete(final int idx) {
        mATCCloudDeleteTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, false) {
            @Override
            protected Object doInBackground(Void params) throws ConnectionException, ResponseException,
                    InvalidNetworkException {
                // idx indexes mCloudCameraList, not the stored JSON array. The match below is made
                // by camera ID.
                String CamId = mCloudCameraList.get(idx).getID();

                JSONArray jArray = new JSONArray();
                try {
                    jArray = JSONSharedPreferences.loadJSONArray(ScanApListActivityWizard.this,
                            "SMARTPHNOE_", "CLOUDCAMERA");
                    Log.i("ModaLog", "jArray: " + jArray);

                    if (jArray != null && jArray.length() != 0) {

                        // Each match saves remove(i) applied to the array as loaded. With
                        // duplicate IDs, only the last matching entry ends up missing from what is
                        // stored.
                        for (int i = 0; i < jArray.length(); i++) {
                            // A non-object entry or a missing "CameraID" throws JSONException.
                            // That exception stops the scan and is caught below.
                            String id = jArray.getJSONObject(i).getString("CameraID");
                            if (id.equals(CamId)) {
                                JSONArray jArray2 = remove(i, jArray);
                                JSONSharedPreferences.saveJSONArray(ScanApListActivityWizard.this,
                                        "SMARTPHNOE_", "CLOUDCAMERA", jArray2);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The task reports true even when the JSON could not be read or parsed.
                return (Boolean) true;
            }

            @Override
            protected boolean handleException(Exception ex) {
                Log.i("ModaLog", "mATCCloudDeleteTask, handleException, ex:" + ex);

                return super.handleException(ex);
            }

            @Override
            protected void doOnSuccess(Object result) {
                Log.i("ModaLog", "mATCCloudDeleteTask, doOnSuccess, result:" + result);

                // The list status is refreshed after every delete, because the confirm button
                // stopped polling before the delete.
                goRefreshATCCloudCameraStatus();
            }
        };
        mATCCloudDeleteTask.execute();
    }

    /**
     * Starts true. Every navigation handler and a confirmed delete set it to false.
     */
    private boolean bCheckCloudCameraStatus = true;

    private List<CloudCamera> mCloudCameraList;
    private SmartphoneApplication mSmartphoneApplication;
    private CameraService mCameraService;

    private Dialog dialog;

    private SmartPhoneAsyncTask<Void, String, Void> mRefreshATCCloudCameraStatusTask;
    private SmartPhoneAsyncTask<Void, Void, Object> mATCCloudConnectTask;
    private SmartPhoneAsyncTask<Void, Void, Object> mATCCloudDeleteTask;

    private Thread statusThread = null;
    private BusyRunnable statusRunnable = null;

    /**
     * Index into mCloudCameraList of the camera last passed to a connect attempt. It stays -1
     * until the first attempt.
     */
    private int idxCurrentViewer = -1;

    /**
     * Only read in the shown code, where it is written into log lines and debug toasts.
     */
    long atcGetCameraCurrectStateTime = 0;

}
