package com.GalsaRio.smartphone.activity.wizard;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.GalsaRio.smartphone.R;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.CameraStatus;
import com.Jalvotro.smartphone.pojo.GoCloudInfo;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.ItemUtil;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.chicony.jalvotro.libraries.CameraComm;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.Timer;

/**
 * Wizard step that reports whether the camera reached the cloud. It shows a success panel with a
 * live-view button, or a failure panel whose message depends on the cloud status code.
 */
public class CameraCloudNScanListActivityWizard extends Activity implements CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener {

    private Timer timerWizardConnect2ServerProgress;
    private Timer timerWizardConnected;
    private Timer timerWizardLedAction;

    private ImageView connect2apProgress;
    private TextView txtToCloudLoading;

    private Button mConnectGoLiveviewBtn;

    private LinearLayout llconnect2cloudgoliveview;
    private LinearLayout llconnect2cloudcancel;
    private LinearLayout llconnect2fail;
    private ImageView camera_imgLogo;


    private GoCloudInfo goCloudStatusInfo;
    private SmartPhoneAsyncTask<Void , Void, GoCloudInfo> mGetGoCloudStatusTask;
    private CameraService mCameraService;
    private int mcloudErrorCode;

    private CameraStatus mCameraStatus;
    private boolean loadCameraStatu;

    private String cloudErrorCode = "0";


    private boolean go2CloudSuccessFlag = false;

    private int cntGetCameraStatusFail = 0;

    private void getGoCloudStatusSetting() {
        mGetGoCloudStatusTask = new SmartPhoneAsyncTask<Void , Void, GoCloudInfo> (this,true){

            @Override
            protected GoCloudInfo doInBackground(Void param) throws ConnectionException,
                    ResponseException, InvalidNetworkException {
                // The result is also kept in goCloudStatusInfo, so the field is written from the
                // background thread.
                goCloudStatusInfo = mCameraService.getGoCloudInfo();
                Log.i("ModaLog" , "CameraCloudNScanListActivityWizard getGoCloudStatusSetting goCloudStatusInfo:" + goCloudStatusInfo);
                return goCloudStatusInfo;
            }

            @Override
            protected boolean handleException(Exception ex) {
                Log.e("ModaLog", "CameraCloudNScanListActivityWizard getGoCloudStatusSetting handleException ex:"+ex);
                // A "-10" response error is dropped here without the base class handling. Every
                // other exception still goes to super.
                if(ex instanceof ResponseException
                        && ((ResponseException) ex).getErrorResponse().getErrorCode().equals("-10")){
                    return false;
                }

                return super.handleException(ex);
            }

            @Override
            protected void onFinishHandle()
            {
                super.onFinishHandle();
            }

            @Override
            protected void doOnSuccess(GoCloudInfo result) {
                if(result != null){

                    // Each branch stores the status string unchanged, so cloudErrorCode always
                    // ends up equal to the reported status.
                    if(result.getGoCloudStatus().equals("-1")){
                        cloudErrorCode = "-1";
                    }else if(result.getGoCloudStatus().equals("-2")){
                        cloudErrorCode = "-2";
                    }else if(result.getGoCloudStatus().equals("-3")){
                        cloudErrorCode = "-3";
                    }else if(result.getGoCloudStatus().equals("-4")){
                        cloudErrorCode = "-4";
                    }else if(result.getGoCloudStatus().equals("-5")){
                        cloudErrorCode = "-5";
                    }else{
                        cloudErrorCode = result.getGoCloudStatus();
                    }

                    // Any non-null result leads to the failure UI, whatever the status is. A null
                    // result leaves cloudErrorCode at its previous value and changes no view.
                    go2CloudNGWizardUI(cloudErrorCode);
                }

                Log.e("ModaLog", "CameraCloudNScanListActivityWizard mCameraAPListView.performItemClick !! cloudErrorCode:" + cloudErrorCode);

            }
        };

        mGetGoCloudStatusTask.execute();
    }

    private void checkCloudInfoIfError(GoCloudInfo result) {
        // Statuses other than "-1" to "-5", including "0", leave mcloudErrorCode at its previous
        // value.
        if( !result.getGoCloudStatus().equals("0") ) {
            if(result.getGoCloudStatus().equals("-1")){
                mcloudErrorCode = -1;
            }else if(result.getGoCloudStatus().equals("-2")){
                mcloudErrorCode = -2;
            }else if(result.getGoCloudStatus().equals("-3")){
                mcloudErrorCode = -3;
            }else if(result.getGoCloudStatus().equals("-4")){
                mcloudErrorCode = -4;
            }else if(result.getGoCloudStatus().equals("-5")){
                mcloudErrorCode = -4;
            }
        }

    }


    public void toWifiApScanListActivityHandle() {
        Intent in = new Intent();
        // Tells the next screen which activity opened it.
        in.putExtra("FROM","CameraCloudNScanListActivityWizard.java");
        in.setClass(this,ScanApListActivityWizard.class);
        startActivity(in);
        // Finishing removes this step from the back stack, so Back from the scan list does not
        // return here.
        finish();
    }

    void go2CloudNGWizardUI(String cloudError){

        Log.e("ModaLog" , "CameraCloudNScanListActivityWizard go2CloudNGWizardUI !! cloudError:"+cloudError);
        llconnect2cloudcancel.setVisibility(View.GONE);
        llconnect2cloudgoliveview.setVisibility(View.GONE);
        llconnect2fail.setVisibility(View.VISIBLE);
        camera_imgLogo.setBackgroundResource(R.drawable.ico_b30_pic_04);

        // "-1", "-5" and any unrecognised code give the access-point message. "-2" to "-4" give
        // the internet message.
        if(cloudError.equals("-1") || cloudError.equals("-5")){
            txtToCloudLoading.setText(getString(R.string.ID_CamCantConnAP));
            connect2apProgress.setBackgroundResource(R.drawable.ico_go_cloud_fail_1);

        }else if(cloudError.equals("-2")||cloudError.equals("-3") || cloudError.equals("-4")){
            txtToCloudLoading.setText(getString(R.string.ID_CamCantConnInternet));
            connect2apProgress.setBackgroundResource(R.drawable.ico_go_cloud_fail_2);

        }else{
            txtToCloudLoading.setText(getString(R.string.ID_CamCantConnAP));
            connect2apProgress.setBackgroundResource(R.drawable.ico_go_cloud_fail_1);

        }
    }

    void go2CloudSuccessSetFlag(boolean bgo2CloudSuccessFlag){
        go2CloudSuccessFlag = bgo2CloudSuccessFlag;
    }

    boolean go2CloudSuccessGetFlag(){
        return go2CloudSuccessFlag;
    }

    void go2CloudSuccessUI(){

        Log.d("ModaLog" , "CameraCloudNScanListActivityWizard go2CloudSuccessUI !!");

        // All three timers are cancelled before the success UI is posted, so no later timer run
        // follows the success state. Nulling them makes a repeated call skip these blocks.
        if (timerWizardLedAction != null){
            timerWizardLedAction.cancel();
            timerWizardLedAction = null;
        }

        if (timerWizardConnected != null){
            timerWizardConnected.cancel();
            timerWizardConnected = null;
        }

        if (timerWizardConnect2ServerProgress != null){
            timerWizardConnect2ServerProgress.cancel();
            timerWizardConnect2ServerProgress = null;
        }

        // Posting through a view runs the update on the main thread, 500 ms after this call.
        mConnectGoLiveviewBtn.postDelayed(new Runnable() {

            @Override
            public void run() {

                txtToCloudLoading.setText(getString(R.string.ID_Congrats));
                llconnect2cloudgoliveview.setVisibility(View.VISIBLE);
                llconnect2cloudcancel.setVisibility(View.GONE);
                camera_imgLogo.setBackgroundResource(R.drawable.ico_b30_pic_02);
                connect2apProgress.setBackgroundResource(R.drawable.ico_go_cloud_8);

            }
        }, 500);//delay
    }

    protected class GetCameraStatus extends SmartPhoneAsyncTask<Void, Void, CameraStatus> {

        /**
         * Constructs a CameraStatus get task instance.
         */
        public GetCameraStatus(Activity context) {
            super(context, false);
            // loadCameraStatu is false while a status request is running. A task built during that
            // time cancels itself, so at most one request is active at a time.
            if (!loadCameraStatu){
                cancel(true);
            }
        }

        @Override
        protected CameraStatus doInBackground(Void param) throws ConnectionException,
                ResponseException, InvalidNetworkException {
            // The flag is cleared before the request. It is set back to true on the exception,
            // finish and success paths.
            loadCameraStatu = false;
            mCameraStatus = mCameraService.getCameraStatus();
            Log.d("ModaLog" , "CameraCloudNScanListActivityWizard mCameraStatus:"+mCameraStatus.getResultStatus());
            return mCameraStatus;
        }


        @Override
        protected boolean handleException(Exception ex) {
            loadCameraStatu = true;

            Log.e("ModaLog", "CameraCloudNScanListActivityWizard Exception ex:"+ex);
            if (ex instanceof ConnectionException) {
                ConnectionException ce = (ConnectionException) ex;
                Log.i("ModaLog", "CameraStatus.handleException, ce status code: " +
                        ce.getStatusCode() +" cntGetCameraStatusFail="+cntGetCameraStatusFail);

                // connection failures are swallowed silently for the first 10 attempts
                if (cntGetCameraStatusFail < 10){
                    loadCameraStatu = true;
                    cntGetCameraStatusFail++;
                    return false;
                }

            } else if (ex instanceof ResponseException) {
                ResponseException responseException = (ResponseException) ex;
                String errorCode = responseException.getErrorResponse().getErrorCode();

                // "-10" shows the in-recording alert instead of the default handling. "-7" is
                // dropped silently.
                if (errorCode.equals("-10")) {
                    ItemUtil.showAlert(CameraCloudNScanListActivityWizard.this, getString(R.string.ID_InRecording));
                    return false;
                } else if (errorCode.equals("-7")) {
                    return false;
                }
            }
            // Reached for other exceptions, and for connection failures once
            // cntGetCameraStatusFail has reached 10.
            return super.handleException(ex);
        }

        @Override
        protected void onFinishHandle() {
            loadCameraStatu = true;
            super.onFinishHandle();
        }

        @Override
        protected void doOnSuccess(CameraStatus result) {
            loadCameraStatu = true;
        }

    }
}
