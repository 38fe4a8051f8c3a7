package com.GalsaRio.smartphone.activity.album;

import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.SmartphoneActivity;
import com.Jalvotro.smartphone.ApiConstant;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.http.SmartphoneHttpClient;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.Video;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.DataUtil;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.CommonHttpClient;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;

/**
 * Album screen that downloads camera clips over HTTP into IMAGEPATH and deletes clips on the
 * camera. It receives transfer callbacks through both download listener interfaces. The static
 * fields are shared by every instance.
 */
public class AlbumActivity extends SmartphoneActivity implements CommonHttpClient.OnDownLoadListener, SmartphoneHttpClient.OnDownLoadListener2 {
    /**
     * A value of 1 selects the video lists and 3 the car video lists; with any other value, the
     * download and delete loops pick from neither list.
     */
    private static int albumStatus;
    private static List<Video> mVideoList;
    private static List<Video> mCarVideoList;
    private TextView mProgressText;
    private TextView mProgressPercent;
    private ProgressBar mProgressBar;
    private ProgressDialog mProgressDialog;
    private SmartphoneHttpClient mSmartphoneHttpClient;

    private List<Camera> mCameraList;
    private List<Video> mCarVideoDownLoadList;
    private List<Video> mVideDownLoadList;
    private List<Video> mVideoDeleteList;
    private List<Video> mCarVideoDeleteList;
    private static String IMAGEPATH;
    private boolean canLoadTotalFile; // 是否讀取總檔案數
    private LinearLayout mAlbumConfirmLinearLayout;
    private int downLoadData;
    private CameraService mCameraService;
    private SmartPhoneAsyncTask<Void, Void, BaseResponse> mAlbumDeleteFileTask;
    private SmartPhoneAsyncTask<Void, Void, Void> mDownLoadVideo;
    private SmartphoneApplication mSmartphoneApplication;
    private BaseResponse mBaseResponse;
    private Timer timer;
    private Handler handler;
    String videoUrl,fileName;
    private long maxSize;
    private String fileToken_temp, fileToken_temp2;

    /**
     * Accepts a name only if it resolves, after ".." and links are resolved, to a path strictly
     * inside IMAGEPATH. Requiring the separator after base also rejects a sibling folder whose
     * name merely starts with the album folder's name. Null names and resolution failures are
     * rejected.
     */
    private static boolean isInAlbumFolder(String name) {
        if (name == null) {
            return false;
        }
        try {
            String base = new File(IMAGEPATH).getCanonicalPath();
            String target = new File(IMAGEPATH + name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public void downLoad(final String videoUrl, final String fileName, float videoSize) {
        Log.d("ModaLog", "AlbumActivity downLoad videoUrl:" + videoUrl + ",fileName:" + fileName + ",videoSize:" + videoSize);
        // 檢查SD卡是否可寫(若無則Toast顯示訊息)。
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 檢查檔案路徑是否存在(若無則建立)。
            File dirFile = new File(IMAGEPATH);
            if (!dirFile.exists()) {

                dirFile.mkdirs();
            }
            // 取得SD Card可用空間
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());

            long blockSize  = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // The float size is truncated to whole bytes before the space check, e.g. 1536.7
            // becomes 1536. Java narrowing saturates, so sizes above Integer.MAX_VALUE compare as
            // Integer.MAX_VALUE.
            int maxSize = (int) videoSize;

            // Free space is computed in long to avoid int overflow, e.g. 1000 blocks of 4096 bytes
            // gives 4,096,000 bytes. Free space must be strictly greater than the requested size.
            if(availableBlocks * blockSize > maxSize){
            // 開始啟動非同步背景執行緒處理下載動作。
                mDownLoadVideo = new SmartPhoneAsyncTask<Void, Void, Void>(AlbumActivity.this, false, false) {
                    @Override
                    protected Void doInBackground(Void params) throws ConnectionException, ResponseException,
                            InvalidNetworkException
                    {
                        // Stops the periodic timer tasks for the length of the transfer.
                        // doOnSuccess and the Cancel button each create a new Timer, because a
                        // cancelled java.util.Timer cannot schedule again.
                        if(timer != null)
                            timer.cancel();

                        // The count is reset to 0 before each transfer starts.
                        downLoadData = 0;
                        // The name is checked before any request is made. Returning null here
                        // still ends in doOnSuccess, which restarts the timer.
                        if (!isInAlbumFolder(fileName)) {
                            Log.e("ModaLog", "AlbumActivity downLoad invalid fileName:" + fileName);
                            return null;
                        }
                        String url = ApiConstant.SP_DOMAIN + videoUrl;
                        Log.d("ModaLog",  "AlbumActivity downLoad url:"+url);
                        // 從Http client中要求取得檔案。
                        mSmartphoneHttpClient = new SmartphoneHttpClient(url, AlbumActivity.this, true, true, null);
                        mSmartphoneHttpClient.setOnDownLoadListener2(AlbumActivity.this);
                        try {
                            // Connection and network failures are only printed, not rethrown, so
                            // handleException is not called for them and doOnSuccess runs as after
                            // a completed transfer.
                            mSmartphoneHttpClient.getFile(IMAGEPATH + fileName);
                        } catch (ConnectionException e) {
                            e.printStackTrace();
                        } catch (InvalidNetworkException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected boolean handleException(Exception ex) {
                    	
                    	return super.handleException(ex);
                    }
                    
                    @Override
                    protected void doOnSuccess(Void result) {
                        // 下載完成後,關閉下載對話盒。
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        if(handler == null)
                            handler = new Handler();

                        timer = new Timer();
                        // A new Timer is created because the one cancelled in doInBackground
                        // cannot schedule tasks again.
                        setTimerTask(1);

                        // Task 5 is scheduled in addition to task 1 only when at least one camera
                        // is listed.
                        if(mCameraList != null && mCameraList.size() > 0)
                            setTimerTask(5);

                        MyToast.makeText(AlbumActivity.this, getString(R.string.ID_FileSaveOK) + "\n(" + IMAGEPATH + ")",
                                1).show();


                        updateGallery(IMAGEPATH + fileName);
                    }
                };
                mDownLoadVideo.execute();
            
                mProgressDialog = new ProgressDialog(AlbumActivity.this);

                // setContentView comes after show(), because ProgressDialog installs its own
                // layout when first shown, and that would replace this one.
                mProgressDialog.show();
                mProgressDialog.setContentView(R.layout.item_download);
                Window dialogWindow = mProgressDialog.getWindow();
                WindowManager.LayoutParams p = dialogWindow.getAttributes();
                // The dialog is 260 dp wide, converted to pixels, e.g. about 520 px on a 2.0
                // density screen.
                p.width = (int) DataUtil.dip2px(this, 260);
                dialogWindow.setAttributes(p);
                mProgressBar = null;
                mProgressBar = (ProgressBar) mProgressDialog.findViewById(R.id.item_download_progress);

                // The bar's range is 0 to 100, so progress is set as a percentage.
                mProgressBar.setMax(100);
                
                mProgressPercent = null;
                mProgressPercent = (TextView) mProgressDialog.findViewById(R.id.item_download_percent);
                mProgressText = null;
                mProgressText = (TextView) mProgressDialog.findViewById(R.id.item_download_text);
               
                final Button btn = (Button) mProgressDialog.findViewById(R.id.item_download_stop);
       
                btn.setText(getString(R.string.ID_Cancel));
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 取消下載並重新啟動timer。
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                            mProgressBar = null;
                        }
                   
                        if (mDownLoadVideo != null) {
                            // Cancelling the task alone may not stop a blocking getFile. Closing
                            // the HTTP client is what ends the transfer in progress.
                            mDownLoadVideo.cancel(true);
                        }
                        if (mSmartphoneHttpClient != null) {
                            mSmartphoneHttpClient.closeHttpClient();
                        }
                    	
                    	// The timer cancelled in doInBackground is replaced here so the periodic
                    	// task resumes after a user cancel.
                    	timer = new Timer();
                      setTimerTask(1);
                    }

                });
            }
            else
                MyToast.makeText(AlbumActivity.this, getString(R.string.ID_MemoryFull), 0).show();
        } else {
            MyToast.makeText(AlbumActivity.this, getString(R.string.ID_NoSDCard), 0).show();

        }
    }

	  /**
     * 所選下載
     * 
     * @param videoSize
     * @param videofilecount
     */
    public void downLoadSelectionFiles(long videoSize, final int videofilecount) {
         // 檢查SD卡是否可寫(若無則Toast顯示訊息)。
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            // 檢查檔案路徑是否存在(若無則建立)。
            File dirFile = new File(IMAGEPATH);
            if (!dirFile.exists()) {

                dirFile.mkdirs();
            }
            // 取得SD Card可用空間
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());

            long blockSize  = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // The total size of the selection is kept in the field, and the space check uses the
            // whole total rather than the size of each file.
            maxSize = videoSize;
            if(availableBlocks*blockSize > maxSize){
            
                // 開始啟動非同步背景執行緒處理下載動作。
                mDownLoadVideo = new SmartPhoneAsyncTask<Void, Void, Void>(AlbumActivity.this, false, false) {
                    @Override
                    protected Void doInBackground(Void params) throws ConnectionException, ResponseException,
                            InvalidNetworkException
                    {
                        if(timer != null)
                            timer.cancel();

                        downLoadData = 0;

                        Log.i("ModaLog", "downLoadSelectionFiles videofilecount:"+videofilecount+",albumStatus:"+albumStatus);
                        // Precondition: videofilecount must not exceed the size of the list chosen
                        // by albumStatus, or get(i) throws. With an albumStatus other than 1 or 3,
                        // videoUrl and fileName keep whatever values they held before.
                        for (int i = 0; i < videofilecount; i++){
                            Log.d("ModaLog", "downLoadSelectionFiles index:"+i+",videofilecount:"+videofilecount);
                            if(albumStatus == 1){
                                videoUrl = mVideDownLoadList.get(i).getUri();
                                fileName = mVideDownLoadList.get(i).getName();
                                Log.d("ModaLog", "downLoadSelectionFiles index:"+i+",videofilecount:"+videofilecount+
                                        ",videoUrl:"+videoUrl+",fileName:"+fileName+",mVideDownLoadList.size():"+mVideDownLoadList.size());
                            }
                            else if(albumStatus == 3){
                                videoUrl = mCarVideoDownLoadList.get(i).getUri();
                                fileName = mCarVideoDownLoadList.get(i).getName();
                                Log.d("ModaLog", "downLoadSelectionFiles index:"+i+",videofilecount:"+videofilecount+
                                        ",videoUrl:"+videoUrl+",fileName:"+fileName+",mCarVideoDownLoadList.size():"+mCarVideoDownLoadList.size());
                            }
                            // Cancellation is checked once per file, before its request, so a
                            // cancel takes effect between files unless the client is closed as
                            // well.
                            if(isCancelled()){
                                Log.e("ModaLog", "downLoadSelectionFiles isCancelled() !!!");
                                break;
                            }
                            // A rejected name skips only that file; the remaining files are still
                            // downloaded.
                            if(!isInAlbumFolder(fileName)){
                                Log.e("ModaLog", "downLoadSelectionFiles invalid fileName:" + fileName);
                                continue;
                            }
                         
                            String url = ApiConstant.SP_DOMAIN + videoUrl;
                            // 從Http client中要求取得檔案。
                            mSmartphoneHttpClient = new SmartphoneHttpClient(url, AlbumActivity.this, true, true, null);
                            mSmartphoneHttpClient.setOnDownLoadListener2(AlbumActivity.this);
                            try {
                                Log.i("ModaLog", "downLoadSelectionFiles mSmartphoneHttpClient.getFile:" + IMAGEPATH + fileName);
                                mSmartphoneHttpClient.getFile(IMAGEPATH + fileName);
                            } catch (ConnectionException e) {
                                e.printStackTrace();
                            } catch (InvalidNetworkException e) {
                                e.printStackTrace();
                            }
                        }
                        return null;
                    }

                    @Override
                    protected boolean handleException(Exception ex) {
                        return super.handleException(ex);
                    }
                    
                    @Override
                    protected void doOnSuccess(Void result) {
                        // 下載完成後,關閉下載對話盒。
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                            mProgressBar = null;
                        }

                        if(handler == null)
                            handler = new Handler();

                        timer = new Timer();
                        setTimerTask(1);

                        if(mCameraList != null && mCameraList.size() > 0)
                            setTimerTask(5);

                        MyToast.makeText(AlbumActivity.this, getString(R.string.ID_FileSaveOK) + "\n(" + IMAGEPATH + ")",
                                1).show();

                        // Every checked entry of the full list is passed to updateGallery, not
                        // only the entries that were actually downloaded. The shared fileName
                        // field is overwritten here as well.
                        if(albumStatus == 1){
                            for (int i = 0; i < mVideoList.size(); i++) {
                                if(mVideoList.get(i).getVideoChecked()){
                                    fileName = mVideoList.get(i).getName();
                                    updateGallery(IMAGEPATH + fileName);
                                    Log.i("ModaLog", "downLoadSelectionFiles updateGallery VideoList index:" + i + ",fileName:" + fileName);
                                }
                            }
                        }
                        else if(albumStatus == 3){
                            for (int i = 0; i < mCarVideoList.size(); i++) {
                                if(mCarVideoList.get(i).getVideoChecked()){
                                    fileName = mCarVideoList.get(i).getName();
                                    updateGallery(IMAGEPATH + fileName);
                                    Log.i("ModaLog", "downLoadSelectionFiles updateGallery CarVideoList index:" + i + ",fileName:" + fileName);
                                }
                            }
                        }
                    }
                };
                mDownLoadVideo.execute();
            
                mProgressDialog = new ProgressDialog(AlbumActivity.this);
                // With a non-cancelable dialog, back or outside touches cannot dismiss it, so the
                // Cancel button is the only way to stop the batch.
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                mProgressDialog.setContentView(R.layout.item_download);
                Window dialogWindow = mProgressDialog.getWindow();
                WindowManager.LayoutParams p = dialogWindow.getAttributes();
                p.width = (int) DataUtil.dip2px(this, 260);
                dialogWindow.setAttributes(p);
                mProgressBar = null;
                mProgressBar = (ProgressBar) mProgressDialog.findViewById(R.id.item_download_progress);

                mProgressBar.setMax(100);
                
                mProgressPercent = null;
                mProgressPercent = (TextView) mProgressDialog.findViewById(R.id.item_download_percent);
                mProgressText = null;
                mProgressText = (TextView) mProgressDialog.findViewById(R.id.item_download_text);
               
                final Button btn = (Button) mProgressDialog.findViewById(R.id.item_download_stop);
       
                btn.setText(getString(R.string.ID_Cancel));
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 取消下載並重新啟動timer。
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                            mProgressBar = null;
                        }
                   
                        if (mDownLoadVideo != null) {
                            mDownLoadVideo.cancel(true);
                        }
                        if (mSmartphoneHttpClient != null) {
                            mSmartphoneHttpClient.closeHttpClient();
                        }
                    	
                    	timer = new Timer();
                        setTimerTask(1);
                    }

                });
            }
            else
                MyToast.makeText(AlbumActivity.this, getString(R.string.ID_MemoryFull), 0).show();

        } else {
            MyToast.makeText(AlbumActivity.this, getString(R.string.ID_NoSDCard), 0).show();

        }
    }

    public void deleteLists(final String fileToken, final int type) {
        fileToken_temp = fileToken;
        // A call whose token equals the one recorded by the last started deletion is ignored. The
        // token is only recorded once doInBackground runs.
        if (!fileToken_temp2.equals(fileToken)) {
            mAlbumDeleteFileTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(AlbumActivity.this, true) {
                @Override
                protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException,
                        InvalidNetworkException {
                    // 先停止timer運行中的task。
                    if(timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    // Total file reloading stays off while deletion runs. Both doOnSuccess on an
                    // OK result and handleException switch it back on.
                    canLoadTotalFile = false;
                    fileToken_temp2 = fileToken_temp;
                    String strToken = fileToken;
                    
                    // Clearing the previous response guarantees the first item is always sent.
                    mBaseResponse = null;
                    StringBuilder sb = new StringBuilder();
                    if(albumStatus==1){
                        Log.i("ModaLog", "mDeleteLinearLayout mVideoDeleteList.size():"+mVideoDeleteList.size()+",albumStatus:"+albumStatus);
                        for (int i=0; i<mVideoDeleteList.size(); i++) {
                            // The builder is reused and emptied for each item before its URL is
                            // built.
                            sb.setLength(0);
                            String strSequential = getVideoOrCarVideoUrl(i,sb,albumStatus);

                            // 前一筆刪除失敗後不再送出刪除要求
                            if(mBaseResponse == null || mBaseResponse.getResultStatus().equals("OK"))
                                mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.DELETE,
                                                strSequential);

                            Log.d("ModaLog", "mDeleteLinearLayout deleteLists i:" + i + ",strSequential:"+strSequential+
                                    ",mVideoDeleteList getUri():"+mVideoDeleteList.get(i).getUri()+",mBaseResponse:"+mBaseResponse.getResultStatus());
                        }
                    }
                    else if(albumStatus==3){
                        Log.i("ModaLog", "mDeleteLinearLayout mCarVideoDeleteList.size():"+mCarVideoDeleteList.size()+",albumStatus:"+albumStatus);
                        for (int i=0; i<mCarVideoDeleteList.size(); i++) {
                            sb.setLength(0);
                            String strSequential = getVideoOrCarVideoUrl(i,sb,albumStatus);

                            // 前一筆刪除失敗後不再送出刪除要求
                            if(mBaseResponse == null || mBaseResponse.getResultStatus().equals("OK"))
                                mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.DELETE,
                                                strSequential);

                            Log.d("ModaLog", "mDeleteLinearLayout deleteLists i:" + i + ",strSequential:"+strSequential+
                                    ",mCarVideoDeleteList getUri():"+mCarVideoDeleteList.get(i).getUri()+",mBaseResponse:"+mBaseResponse.getResultStatus());
                        }
                    }
                    // The returned response is the last one received, so after a failure it is
                    // that first non-OK response.
                    return mBaseResponse;
                }
                
                @Override
                protected void doOnSuccess(final BaseResponse result) {
                    Log.d("ModaLog", "mDeleteLinearLayout deleteLists doOnSuccess result:"+result+",canLoadTotalFile:"+canLoadTotalFile);
                    // Only an OK result restarts the timer and re-enables reloading. Any other
                    // status leaves the timer null and canLoadTotalFile false.
                    if (result.getResultStatus().equals("OK")) {
                        // 重新啟動timer。
                        if(timer==null)
                            timer = new Timer();
                        setTimerTask(1,0, 1000);

                        // 此時可重新讀取總檔案數。
                        canLoadTotalFile = true;
                        
                        // 全選的標記還原
                        if (mSmartphoneApplication.getAlbumSelectAllFlag()) {
                            // The select-all flag is cleared and the confirm bar hidden only after
                            // a successful deletion.
                            mSmartphoneApplication.setAlbumSelectAllFlag(false);
                            mAlbumConfirmLinearLayout.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                protected boolean handleException(Exception ex) {
                    // 重新啟動timer。
                    if(timer==null)
                        timer = new Timer();
                    // On an exception the timer is restarted the same way as on success, so
                    // polling does not stay stopped after a failed deletion.
                    setTimerTask(1,0, 1000);

                    // 此時可重新讀取總檔案數。
                    canLoadTotalFile = true;
                    Log.d("ModaLog", "mDeleteLinearLayout deleteLists handleException ex:"+ex+",canLoadTotalFile:"+canLoadTotalFile);
                    return super.handleException(ex);
                }
            };
            mAlbumDeleteFileTask.execute();
        }
    }
}
