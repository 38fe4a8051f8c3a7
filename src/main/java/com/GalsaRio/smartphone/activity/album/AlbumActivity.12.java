package com.GalsaRio.smartphone.activity.album;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.activity.SmartphoneActivity;
import com.Jalvotro.smartphone.Adapter.PhotoAdapter;
import com.Jalvotro.smartphone.Adapter.VideoAdapter;
import com.Jalvotro.smartphone.ApiConstant;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.http.SmartphoneHttpClient;
import com.Jalvotro.smartphone.pojo.CameraFileInfo;
import com.Jalvotro.smartphone.pojo.Photo;
import com.Jalvotro.smartphone.pojo.PhotoInfo;
import com.Jalvotro.smartphone.pojo.Video;
import com.Jalvotro.smartphone.pojo.VideoInfo;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.Exif;
import com.Jalvotro.smartphone.util.ImageUtil;
import com.Jalvotro.smartphone.util.ItemUtil;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.CommonHttpClient;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;

public class AlbumActivity extends SmartphoneActivity implements CommonHttpClient.OnDownLoadListener,
        SmartphoneHttpClient.OnDownLoadListener2 {

	private static int loadData = 5;

    private static int albumStatus;

    private static List<Video> mVideoList;
    private static List<Video> mCarVideoList;
    private static List<Video> mCarEmergencyVideoList;
    private static List<Photo> mPhotoList;

    private View viewVideoFooter;
    private View viewCarVideoFooter;
    private View viewCarEmergencyVideoFooter;

    private Bitmap bitmap;
	private byte[] bitmapByte;
   
	private TextView mNoRecord;
    private ListView mPhotoListView;
    private ListView mVideoListView;
    private ListView mCarVideoListView;
    private ListView mCarEmergencyVideoListView;

    private VideoAdapter mCarVideoAdapter;
    private VideoAdapter mVideoAdapter;
    private VideoAdapter mCarEmergencyVideoAdapter;
    private PhotoAdapter mPhotoAdapter;

    private SmartPhoneAsyncTask<Void, Void, PhotoInfo> mAlbumPhotoTask;
    private SmartPhoneAsyncTask<Void, Void, VideoInfo> mAlbumVideoTask;
    private SmartPhoneAsyncTask<Void, Void, VideoInfo> mAlbumCarVideoTask;
    private SmartPhoneAsyncTask<Void, Void, VideoInfo> mAlbumCarEmergencyVideoTask;

    private static Dialog dialog;
    
    private CameraService mCameraService;

    private int totalVideo;
    private int totalPhoto;
    private int totalCarVideo;
    private int totalCarEmergencyVideo;
    private String fileToken_temp2;
    
    private CameraFileInfo fileInfo;
    
    private int getTotalFileCnt;
    
    private int cntGetTotalFileNumberStatusFail;
    
    private int mVideoStart;
    private int mVideoEnd;

    private int mPhotoStart;
    private int mPhotoEnd;

    private int mCarVideoStart;
    private int mCarVideoEnd;

    private int mCarEmergencyVideoStart;
    private int mCarEmergencyVideoEnd;


    private boolean cancelPhotoThum;

    private boolean isScrollPhoto;

    private boolean isLoadPhotoData;

    private boolean canLoadPhotoImage;
    private boolean canLoadTotalFile;

    private boolean isVideoChange;
    private boolean isPhotoChange;
    private boolean isCarVideoChange;
    private boolean isCarEmergencyVideoChange;

    /**
     * Loads full-size photos one at a time on a background thread, shrinks each to a thumbnail and
     * stores it on its Photo. Only one instance runs at a time, gated by canLoadPhotoImage.
     */
    protected class GetPhotoThumbnailImage extends SmartPhoneAsyncTask<Void, Object, Void> {

        public GetPhotoThumbnailImage(Activity context) {
            super(context, false);
            // Another loader already holds canLoadPhotoImage, so this one cancels itself before it
            // starts.
            if (!canLoadPhotoImage) {
                cancel(true);
            }
        }

        @Override
        protected Void doInBackground(Void param) throws ConnectionException,
                ResponseException, InvalidNetworkException {

            // Cleared here and set again in onFinishHandle, so a new loader created in between
            // cancels itself.
            canLoadPhotoImage = false;

            while (!cancelPhotoThum) {
                Log.i("AlbumActivity", "GetPhotoThumbnailImage");
                Photo photo = null;
                // The scan runs from the end down to 0, so the photo left in photo is the
                // lowest-index one still without a bitmap.
                for (int i = (mPhotoList.size() - 1); i >= 0; i--) {
                    if (mPhotoList.get(i).getPhotoBitmap() == null) {
                        photo = mPhotoList.get(i);
                        // A photo whose thumbnail equals its uri gets the loading placeholder
                        // instead of a download, and photo is cleared.
                        if (photo.getThumbnail().equals(photo.getUri())) {
                            Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading);
                            photo.setPhotoBitmap(myBitmap);
                            photo = null;
                        }
                    }
                }
                // Nothing left to fetch in this pass, so the loader ends.
                if (photo == null) {
                    return null;
                }
				String url = ApiConstant.SP_DOMAIN + photo.getUri();
                try {
                	bitmapByte = ImageUtil.getByteByUrl(url,AlbumActivity.this);
		           	int Orientation= Exif.getOrientation(bitmapByte);

		        	int width;
		        	int height;
		        	BitmapFactory.Options option = new BitmapFactory.Options(); 
		        	// First pass reads only the image size and allocates no pixels.
		        	option.inJustDecodeBounds = true;    
		        	 
		        	BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length,option);
		        	
		        	width = option.outWidth;
		        	height=option.outHeight;
		        	
		        	// halve the size while it stays at least 80x60
					int scale = 1;  
			        // Worked example: 640x480 gives 320x240 (scale 2), 160x120 (scale 4), 80x60
			        // (scale 8), then 40 < 80 stops it. Result: scale 8, 80x60. An image already
			        // under 160x120 keeps scale 1.
			        while (true) {  
			            if ((width / 2 < 80) || (height / 2 < 60)) {  
			                break;  
			            }  
			            width /= 2;  
			            height /= 2;  
			            scale *= 2;  
			        } 
		        	
					BitmapFactory.Options options1 = new BitmapFactory.Options();
					// scale is always a power of two, and width and height hold the size after the
					// same halvings.
					options1.inSampleSize = scale;

					bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length, options1);
					
					Log.i("ModaLog", "AlbumActivity, Orientation:" + Orientation + " scale:" + scale + " width="+width + " height="+height);
					
					Matrix m = new Matrix();
					
					// Only orientation 180 is corrected; any other value is left unrotated.
					if (Orientation==180)  m.postRotate(180); 
					else m.postRotate(0); 
					// width and height from the halving loop are the crop bounds, so they must not
					// exceed the sampled bitmap.
					bitmap = Bitmap.createBitmap(bitmap, 0,0, width, height, m, true); 
					
					if (photo != null) {
						photo.setPhotoBitmap(bitmap);
					}
                } catch (Exception e) {
                }

                publishProgress();
            }
            return null;
        }

        @Override
        protected void onFinishHandle() {
            canLoadPhotoImage = true;
            super.onFinishHandle();
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            if (values != null) {
                mPhotoAdapter.notifyDataSetChanged();
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void doOnSuccess(Void result) {
            // load the next page of photos after a scroll
            if (isScrollPhoto) {
                // Positions are 1-based: with 10 photos loaded the next page asks for 11 to 16
                // (loadData is 5).
                mPhotoStart = mPhotoList.size() + 1;
                mPhotoEnd = mPhotoList.size() + loadData + 1;
                isLoadPhotoData = true;
                mAlbumPhotoTask = new GetPhotoList(AlbumActivity.this,mPhotoStart, mPhotoEnd);
                mAlbumPhotoTask.execute();
                isScrollPhoto = false;
            }
        }
    }

    /**
     * Asks the camera for file totals for the album tab that is current when the task is built,
     * then refreshes or reloads that tab's list. Status 1 is video, 2 photo, 3 car video, 4
     * emergency video, as mapped by the list views below.
     */
    protected class GetTotalFileNumber extends SmartPhoneAsyncTask<Void, Void, CameraFileInfo> {
        /**
         * Field initializers run before the constructor body, so the status is captured at
         * construction time.
         */
        int currentAlbumStatus = albumStatus;
        public GetTotalFileNumber(Activity context) {
            super(context, false);
            Log.i("ModaLog", "AlbumActivity GetTotalFileNumber currentAlbumStatus:" + currentAlbumStatus + " albumStatus:" + albumStatus + " canLoadTotalFile:" + canLoadTotalFile);
            // Same single-instance gate as the photo loader, using canLoadTotalFile.
            if (!canLoadTotalFile)
                cancel(true);
        }

        @Override
        protected CameraFileInfo doInBackground(Void param)
                throws ConnectionException, ResponseException,
                InvalidNetworkException {
            canLoadTotalFile = false;
            if (currentAlbumStatus == 3) {
                fileInfo = mCameraService
                        .totalCarFileNumber();
            } else if (currentAlbumStatus == 4) {
                fileInfo = mCameraService
                        .totalEmergencyFileNumber();
            } else if (currentAlbumStatus == 1 || currentAlbumStatus == 2) {
                fileInfo = mCameraService
                        .totalFileNumber();
            }
            return fileInfo;
        }

        @Override
        protected boolean handleException(Exception ex) {
        	Log.e("ModaLog", "AlbumActivity GetTotalFileNumber handleException ex:" + ex);
            // Release the gate on every exit path: failure here, and also onFinishHandle and
            // doOnSuccess.
            canLoadTotalFile = true;
            if (ex instanceof ResponseException) {
                ResponseException re = (ResponseException) ex;
                // Error code "-10" shows the in-recording alert, and its button leaves for the
                // camera list.
                if (re.getErrorResponse().getErrorCode().equals("-10")) {
                    ItemUtil.showAlert(AlbumActivity.this, getString(R.string.ID_InRecording),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    toCameraCloudNScanListActivity();
                                }
                            });
                    return false;
                }
            } else if (ex instanceof ConnectionException){
            	 
            	ConnectionException ce = (ConnectionException) ex;            	
            	Log.i("ModaLog", "GetTotalFileNumber.handleException,ex: " + ex );
            	// Up to 10 connection failures are absorbed here. From the 11th the base handler
            	// gets the exception. doOnSuccess resets the counter.
            	if(cntGetTotalFileNumberStatusFail<10){
            		cntGetTotalFileNumberStatusFail++;
            		return false;
            	}
            	
            }
            
            return super.handleException(ex);
        }

        @Override
        protected void onFinishHandle() {
            canLoadTotalFile = true;
            super.onFinishHandle();
        }

        @Override
        protected void doOnSuccess(CameraFileInfo result) {
            canLoadTotalFile = true;
            cntGetTotalFileNumberStatusFail = 0;
            Log.i("ModaLog", "AlbumActivity GetTotalFileNumber doOnSuccess result:" + result);
            
            if ("OK".equals(result.getResultStatus())) {
                // The user switched tabs while this ran, so the result belongs to another list and
                // is dropped.
                if(currentAlbumStatus!=albumStatus){
                    Log.d("ModaLog", "AlbumActivity GetTotalFileNumber doOnSuccess currentAlbumStatus:" + currentAlbumStatus + " albumStatus:" + albumStatus);
                    return;
                }

                if (currentAlbumStatus == 3) {
                    totalCarVideo = result.getTotalVideo();
                    Log.d("ModaLog", "AlbumActivity GetTotalFileNumber >>> doOnSuccess currentAlbumStatus:" + currentAlbumStatus + " totalCarVideo:" + totalCarVideo + " getTotalFileCnt:" + getTotalFileCnt);
                }
                else if (currentAlbumStatus == 4)
                    totalCarEmergencyVideo = result.getTotalVideo();
                else {
                	totalPhoto = result.getTotalPhoto();
					totalVideo = result.getTotalVideo();
            		Log.d("ModaLog", "AlbumActivity GetTotalFileNumber >>> doOnSuccess currentAlbumStatus:" + currentAlbumStatus + " totalVideo:" + totalVideo + " getTotalFileCnt:" + getTotalFileCnt);
                }
               
                
                // With zero files on the first count, the list is emptied and stays visible with
                // its footer instead of showing the no-record text.
                if ((currentAlbumStatus == 3 && totalCarVideo == 0 || currentAlbumStatus == 1 && totalVideo == 0) && getTotalFileCnt == 1) {
                	
                    if (currentAlbumStatus == 1) {
                        mNoRecord.setVisibility(View.GONE);
                       	mVideoListView.setVisibility(View.VISIBLE);
                        mVideoList.clear();
                        mVideoAdapter.notifyDataSetChanged();
                        // The footer-count check keeps the footer from being added twice.
                        if (mVideoListView.getFooterViewsCount() == 0) {
							mVideoListView.addFooterView(viewVideoFooter);
                            Log.e("ModaLog", "AlbumActivity GetTotalFileNumber VideoListView.addFooterView!");
                        	}
                    	}
                    if (currentAlbumStatus == 3) {
                    	mNoRecord.setVisibility(View.GONE);
                    	mCarVideoListView.setVisibility(View.VISIBLE);
                        mCarVideoList.clear();
                        mCarVideoAdapter.notifyDataSetChanged();
                        if (mCarVideoListView.getFooterViewsCount() == 0) {
                            mCarVideoListView.addFooterView(viewCarVideoFooter);
                            Log.e("ModaLog", "AlbumActivity GetTotalFileNumber CarVideoListView.addFooterView!");
                        }
                    }
                }
                
                
                if(  currentAlbumStatus == 3 && totalCarVideo == 0){
                	mCarVideoList.clear();
                }
                else if(currentAlbumStatus==1 && totalVideo==0){
                	mVideoList.clear();
                }
                
                // With exactly one file in the current album, fileToken_temp2 is reset to an empty
                // string.
                if ((totalPhoto == 1 && currentAlbumStatus == 2)
                        || ((totalVideo == 1 && currentAlbumStatus == 1)
                        || (totalCarVideo == 1 && currentAlbumStatus == 3)
                        || (totalCarEmergencyVideo == 1 && currentAlbumStatus == 4))) {
                    fileToken_temp2 = "";
                }
                
                // Camera reports no change: fetch a page only when the local list is empty, and
                // keep an already filled list as it is.
                if (result.getFileChanged() == Constants.FileChanged.UNCHANG) {
                    if (currentAlbumStatus == 3) {
                    	if(mCarVideoList.size()==0){
							mCarVideoList.clear();
                            Log.d("ModaLog", "AlbumActivity GetCarVideoList GetTotalFileNumber UNCHANG mCarVideoStart:" + mCarVideoStart + ",mCarVideoEnd:" + mCarVideoEnd);
		                    mAlbumCarVideoTask = new GetCarVideoList(
		                            AlbumActivity.this, mCarVideoStart, mCarVideoEnd);
		                    mAlbumCarVideoTask.execute();
                    	}
                    } 
                    
                    else if (currentAlbumStatus == 4) {
                    	if(mCarEmergencyVideoList.size()==0){
							mCarEmergencyVideoList.clear();
		                    mAlbumCarEmergencyVideoTask = new GetCarEmergencyVideoList(
		                            AlbumActivity.this, mCarEmergencyVideoStart,
		                            mCarEmergencyVideoEnd);
		                    mAlbumCarEmergencyVideoTask.execute();
                    	}
                    } else {
	                    if(mVideoList.size() == 0) {		//first page with no data in local list
							mVideoList.clear();
	                        mAlbumVideoTask = new GetVideoList(AlbumActivity.this,
	                                mVideoStart, mVideoEnd);
	                        mAlbumVideoTask.execute();
	                    }
                    }
                } else {
                
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (currentAlbumStatus == 1){
                        mNoRecord.setVisibility(View.GONE);
                       	mVideoListView.setVisibility(View.VISIBLE);
                        isVideoChange = true;
                    }
                    if (currentAlbumStatus == 2){
                        mNoRecord.setVisibility(View.GONE);
                        mPhotoListView.setVisibility(View.VISIBLE);
                        isPhotoChange = true;
                    }
                    if (currentAlbumStatus == 3){
                        mNoRecord.setVisibility(View.GONE);
                        mCarVideoListView.setVisibility(View.VISIBLE);
                        isCarVideoChange = true;
                    }
                    if (currentAlbumStatus == 4){
                    	mNoRecord.setVisibility(View.GONE);
                    	mCarEmergencyVideoListView.setVisibility(View.VISIBLE);
                        isCarEmergencyVideoChange = true;
                    }
                    if (currentAlbumStatus == 3) {
                        mCarVideoStart = 1;
                        mCarVideoList.clear();
                        mCarVideoAdapter.notifyDataSetChanged();
                        if (mCarVideoListView.getFooterViewsCount() == 0) {
                            mCarVideoListView.addFooterView(viewCarVideoFooter);
                        }
                        // End is start + loadData, so the first page covers 1 to 6.
                        mCarVideoEnd = mCarVideoStart + loadData;
                        Log.d("ModaLog", "AlbumActivity GetCarVideoList GetTotalFileNumber CHANG mCarVideoStart:" + mCarVideoStart + ",mCarVideoEnd:" + mCarVideoEnd);
                        mAlbumCarVideoTask = new GetCarVideoList(AlbumActivity.this,
                                mCarVideoStart, mCarVideoEnd);
                        mAlbumCarVideoTask.execute();
                    }
                    
                    else if (currentAlbumStatus == 4) {
                        mCarEmergencyVideoStart = 1;
                        mCarEmergencyVideoList.clear();
                        mCarEmergencyVideoAdapter.notifyDataSetChanged();
                        if (mCarEmergencyVideoListView.getFooterViewsCount() == 0) {
                            mCarEmergencyVideoListView.addFooterView(viewCarEmergencyVideoFooter);
                        }
                        mCarEmergencyVideoEnd = mCarEmergencyVideoStart	+ loadData;
                        mAlbumCarEmergencyVideoTask = new GetCarEmergencyVideoList(
                                AlbumActivity.this, mCarEmergencyVideoStart,
                                mCarEmergencyVideoEnd);
                        mAlbumCarEmergencyVideoTask.execute();
                    } else {
                        // Status 1 and 2 both reach this branch and reload the video list.
                        mVideoStart = 1;
                        mVideoList.clear();
                        mVideoAdapter.notifyDataSetChanged();
                        if(mVideoListView.getFooterViewsCount()==0){
                            mVideoListView.addFooterView(viewVideoFooter);
                        }
                        mVideoEnd = mVideoStart + loadData;
                        mAlbumVideoTask = new GetVideoList(AlbumActivity.this,
                                mVideoStart, mVideoEnd);
                        mAlbumVideoTask.execute();
                    }
                }
            }
        }
    }
    
}
