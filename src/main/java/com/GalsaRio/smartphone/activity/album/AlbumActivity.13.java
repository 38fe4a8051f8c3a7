package com.GalsaRio.smartphone.activity.album;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.SmartphoneActivity;
import com.Jalvotro.smartphone.Adapter.VideoAdapter;
import com.Jalvotro.smartphone.ApiConstant;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.http.SmartphoneHttpClient;
import com.Jalvotro.smartphone.pojo.Video;
import com.Jalvotro.smartphone.pojo.VideoInfo;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.ImageUtil;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.CommonHttpClient;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends SmartphoneActivity implements CommonHttpClient.OnDownLoadListener,
		SmartphoneHttpClient.OnDownLoadListener2 {
	private View viewVideoFooter;

	/**
	 * Static, so the shown list is shared by every instance of this activity.
	 */
	private static List<Video>		mVideoList;// 顯示於介面上的影片list
	private List<Video> mRefreshVideoList;
	private VideoAdapter 			mVideoAdapter;
	private ListView				mVideoListView;
	private VideoInfo				mVideoInfo;
	private VideoInfo				mVideoInfoTemp;
	private boolean					isScrollVideo;
	private TextView 				mNoRecord;
	private SmartPhoneAsyncTask<Void, Void, VideoInfo> mAlbumVideoTask;
	private SmartPhoneAsyncTask<Void, Object, Void> mGetVideoThumImageTask;

	   private List<Video> mVideoListTemp;
	private SmartphoneApplication mSmartphoneApplication;

	private boolean isLoadVideoData;
	private int	mVideoStart;
	private int mVideoEnd;
	/**
	 * Page step used when requesting the next range after a scroll.
	 */
	private static int  loadData = 5;

	/**
	 * One retry counter per entry of mVideoList, at the same index.
	 */
	private int[] thumbnailGetBitmapFailCount;

	private CameraService mCameraService;
	private Bitmap bitmap;
	private byte[] bitmapByte;
	
	private int mVideoTotal;
	private int totalVideo ;
	private boolean isLodingVideo;
	private LinearLayout mAlbumConfirmLinearLayout;

	private boolean cancelVideoThum; // true: stop loading video thumbnails

	/**
	 * These flags gate the two tasks so only one of each runs at a time.
	 */
	private boolean canLoadVideoApi;
	private boolean canLoadVideoImage;


	protected class GetVideoList extends SmartPhoneAsyncTask<Void, Void, VideoInfo>{
		private int start;
		private int end;
		
	   public GetVideoList(Activity context, int start, int end) {
        super(context, false);
        this.start = start;
        // Clamp end to the known total, e.g. start 11, end 17 with 14 videos gives end 14. While
        // totalVideo is 0 the end is used as given.
        if(end > totalVideo  && totalVideo !=0) {
            this.end = totalVideo;
        }else {
            this.end = end;
        }
        Log.i("ModaLog", "GetVideoList, start:"+ start +", end:"+ end +", this.end:"+ this.end +
           ", canLoadVideoApi:"+ canLoadVideoApi +",totalVideo:"+totalVideo);
        // canLoadVideoApi gates list requests. doInBackground clears it, and handleException and
        // doOnSuccess set it back, so a task built while one is running is cancelled.
        if (!canLoadVideoApi)
           cancel(true);
     }
	    
		@Override
		protected VideoInfo doInBackground(Void params) throws ConnectionException,
				ResponseException, InvalidNetworkException {
		    canLoadVideoApi = false;
		    Log.i("ModaLog", "GetVideoList doInBackground start:"+ start +", end:"+ end +", mVideoTotal:"+ mVideoTotal);
			mVideoInfo = new VideoInfo();
            if(mVideoInfo.getVideoList() != null) {
               mVideoInfo.getVideoList().clear();
            }
            
			// With no known total, the whole range is fetched in one request.
			if(totalVideo !=0)
			{
			        // The range is inclusive, so start..end makes end-start+1 single-item
			        // requests. get(0) expects each reply to hold at least one video.
			        for(int k=start;k<=end;k++)// get one by one
			            {
			                switch (1) {
                            case 1: 
                                mVideoInfoTemp = mCameraService.getVideoList(k, k);  
                                Log.i("ModaLog", "GetVideoList doInBackground start:"+ start +", end:"+ end + ", mVideoInfoTemp:"+ String.valueOf(mVideoInfoTemp) +
                                      ",mVideoInfoTemp.getVideoList().size():"+mVideoInfoTemp.getVideoList().size() );
                                mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
                                break;
                            case 2: 
                                 if( start < totalVideo )  // get 2
                                 {
                                     mVideoInfoTemp = mCameraService.getVideoList(k, k+1 ); 
                                     Log.i("ModaLog", "GetVideoList GetVideoList get2 i:"+ k +","+ "end:"+ end
                                             +",mVideoInfoTemp:"+ String.valueOf(mVideoInfoTemp) +",mGetVideoListNum:1"
                                             +",getVideoList().size():"+mVideoInfoTemp.getVideoList().size()   );
                                     mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
                                     mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(1));
                              }else { // get 1 
                                     mVideoInfoTemp = mCameraService.getVideoList(k, k);
                                     Log.i("ModaLog", "GetVideoList GetVideoList only1 i:"+ k +","+ "end:"+ end
                                             +",mVideoInfoTemp:"+ String.valueOf(mVideoInfoTemp) +",mGetVideoListNum:1"
                                             +",getVideoList().size():"+mVideoInfoTemp.getVideoList().size()   );
                                    mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
                                }
                                break;
                            case 3: 
                                if(start < totalVideo-1) {
                                    mVideoInfoTemp = mCameraService.getVideoList(k, k+2 ); 
                                    Log.i("ModaLog", "GetVideoList GetVideoList get3 i:"+ k +","+ "end:"+ end
                                            +",mVideoInfoTemp:"+ String.valueOf(mVideoInfoTemp) +",mGetVideoListNum:1"
                                            +",getVideoList().size():"+mVideoInfoTemp.getVideoList().size()   );
                                    mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
                                    mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(1));
                                    mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(2));
                                    }
                                  else  if(start < totalVideo)  {// get 2
                                    mVideoInfoTemp = mCameraService.getVideoList(k, k+1 ); 
                                    Log.i("ModaLog", "GetVideoList GetVideoList only get2 i:"+ k +","+ "end:"+ end
                                            +",mVideoInfoTemp:"+ String.valueOf(mVideoInfoTemp) +",mGetVideoListNum:1"
                                            +",getVideoList().size():"+mVideoInfoTemp.getVideoList().size()   );
                                    mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
                                     mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(1));
                                }
                               else {//get 1
                                    mVideoInfoTemp = mCameraService.getVideoList(k, k);
                                    Log.i("ModaLog", "GetVideoList GetVideoList only1 i:"+ k +","+ "end:"+ end
                                            +",mVideoInfoTemp:"+ String.valueOf(mVideoInfoTemp) +",mGetVideoListNum:1"
                                            +",getVideoList().size():"+mVideoInfoTemp.getVideoList().size()   );
                                     mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
                                }
                           break;
                            case 6: 
                                mVideoInfo = mCameraService.getVideoList(start, end);
                                break;
                            default: 
                                mVideoInfoTemp = mCameraService.getVideoList(k, k);  
                                mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
                                break;
			                }
							Log.d("ModaLog", "GetVideoList i:"+k+",mVideoInfoTemp:"+ String.valueOf(mVideoInfoTemp) + ",mGetVideoListNum:1");
						}
						// The total comes from the last per-item reply.
						mVideoInfo.setTotalVideo(mVideoInfoTemp.getTotalVideo());
						Log.i("ModaLog", "GetVideoList mVideoInfo.getVideoList:"+mVideoInfo.getVideoList() + " start="+start + " end="+end);
			}else {
				mVideoInfo = mCameraService.getVideoList(start, end);
				Log.d("ModaLog", "GetVideoList totalVideo:"+ totalVideo +",mVideoInfo.getVideoList:"+ mVideoInfo.getVideoList() + " start:"+ start + " end:"+ end);
			}

			return mVideoInfo;
		}

		@Override
		protected boolean handleException(Exception ex) {
		   canLoadVideoApi = true;
			Log.d("ModaLog", "GetVideoList handleException ex:"+ex);
			if( ex instanceof ConnectionException)
			{
				ConnectionException ce =  (ConnectionException)ex;
         Log.i("ModaLog", "GetVideoList ConnectionException ce:"+ce);
				// A 500 status is only logged. Handling then falls through to the base class.
				if( ce.getStatusCode() == 500 )
				{
					 Log.i("ModaLog", "GetVideoList ConnectionException 500, retry, start:"+ start +", end:"+ end);
				}
				
			}
			return super.handleException(ex);
		}
		

		
		@Override
		protected void onFinishHandle() {
			Log.i("ModaLog", "GetVideoList onFinishHandle!! mVideoInfo.getVideoList:"+mVideoInfo.getVideoList());
			super.onFinishHandle();
		}

		@Override
		protected void doOnSuccess(VideoInfo result) {
			isLodingVideo = false;
			if( result != null){
				mRefreshVideoList.clear();
				mVideoTotal = result.getTotalVideo();
				Log.d("ModaLog", "GetVideoList doOnSuccess result: " + result+",mVideoInfo.getVideoList:"+mVideoInfo.getVideoList());


				 if(result.getTotalVideo() > 0) {//有影片
						  // Returning from playback replaces the list with the saved one instead
						  // of appending this page. Clearing the saved list makes later pages
						  // append again.
						  if(mSmartphoneApplication.getGo2PlaybackActivity() && mSmartphoneApplication.getCurrentVideoList() != null){// back from playbackactivty
							  mVideoList.clear();
							  mSmartphoneApplication.setGo2PlaybackActivity(false);
							  mVideoListTemp = new ArrayList<Video>();
							  mVideoListTemp = mSmartphoneApplication.getCurrentVideoList();
							  for(Video tempList: mVideoListTemp) {
							      mVideoList.add(tempList);
							  }
							  mSmartphoneApplication.setCurrentVideoList(null);
							  Log.d("ModaLog", "GetVideoList get selectAll Temp save VideoList mVideoList.size():"+mVideoList.size());
						
						  }else{
							  mRefreshVideoList = result.getVideoList();
							  mVideoList.addAll(mRefreshVideoList);
						  }												
							Log.i("ModaLog", "GetVideoList doOnSuccess mVideoList:"+ String.valueOf(mVideoList)+",mRefreshVideoList:"+String.valueOf(mRefreshVideoList));
							mVideoAdapter.notifyDataSetChanged();
							Log.d("ModaLog", "GetVideoList doOnSuccess mVideoTotal="+mVideoTotal+",mVideoAdapter.getCount():"+mVideoAdapter.getCount());
							// Once every video is shown the footer is removed, which ends paging.
							if(mVideoAdapter.getCount() == mVideoTotal){
								mVideoListView.removeFooterView(viewVideoFooter);
							}
							isLoadVideoData = false;
							// Each loaded page starts a new thumbnail pass for any videos still
							// without bitmaps.
							mGetVideoThumImageTask = new GetVideoThumbnailImage(AlbumActivity.this);
							mGetVideoThumImageTask.execute();

				     }else{//沒影片
					    mAlbumConfirmLinearLayout.setVisibility(View.GONE);
						mNoRecord.setVisibility(View.VISIBLE); 
						mVideoListView.setVisibility(View.GONE); 
						mVideoListView.removeFooterView(viewVideoFooter);
					 }
			}
			// This runs even when result is null, so a null reply does not block later requests.
			canLoadVideoApi = true;
		}
	}
	
	/**
	 * Downloads one missing thumbnail per pass and refreshes the list after each pass. It stops
	 * when none are missing, when cancelVideoThum is set, or when a video fails too often.
	 */
	protected class GetVideoThumbnailImage extends SmartPhoneAsyncTask<Void, Object, Void> {
        
        public GetVideoThumbnailImage(Activity context) {
           super(context, false);
           if (!canLoadVideoImage)
              cancel(true);
        }

        @Override
		protected Void doInBackground(Void params) throws ConnectionException,
				ResponseException, InvalidNetworkException {
		   // Cleared here and set back in onFinishHandle, which keeps a second thumbnail task from
		   // starting meanwhile.
		   canLoadVideoImage = false;
           int k;
           Video video;
           String url;
            int thumbLoopCount = 0;
            boolean bexitGetThumnailLoop = false;
            // The fail counts are indexed like mVideoList and rebuilt at its current size on every
            // pass. When the list is empty the old array is kept.
            if(mVideoList.size() != 0)
               {
                  if(thumbnailGetBitmapFailCount != null )
                  {
                     thumbnailGetBitmapFailCount = null;
                  }
                  thumbnailGetBitmapFailCount=new int[mVideoList.size()];
               }
			while(!cancelVideoThum)
			{
				video = null;
				thumbLoopCount++;
				Log.i("ModaLog", "AlbumActivity GetVideoThumbnailImage  thumbLoopCount:"+thumbLoopCount+",mVideoList.size():"+mVideoList.size() );
				// The loop runs from the end down, so the video left in `video` is the one with
				// the lowest index still lacking a bitmap. Videos whose thumbnail equals their URI
				// get the loading image and are not downloaded.
				for(k=mVideoList.size()-1;k>=0;k--)//get video thumbnail
				{
					if(mVideoList.get(k).getBitmap() == null)  {
						video = mVideoList.get(k);
						if(video.getThumbnail().equals(video.getUri()) ){// no thumbnail of its own: show the loading image
                           Log.e("ModaLog", "AlbumActivity GetVideoThumbnailImage Error! i:"+k+",video:"+video );
                           Bitmap myBitmap = BitmapFactory.decodeResource(getResources(),
                              R.drawable.loading);
                           video.setBitmap(myBitmap);
                           video = null;
                           continue;
                        }
					}
				}
				if( video == null || bexitGetThumnailLoop ){
					return null;
				}else
				{
					// The thumbnail path is relative, so it is appended to SP_DOMAIN.
					url = ApiConstant.SP_DOMAIN+video.getThumbnail();
				}
									
				try {//取得後縮圖
					bitmapByte = ImageUtil.getByteByUrl(url, AlbumActivity.this);
					BitmapFactory.Options option = new BitmapFactory.Options();
            // A bounds-only decode reads the dimensions without allocating pixels.
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length,
                  option);
            int width = option.outWidth;
            int height = option.outHeight;
            int inSampleSize = 1;

            // Halve the size while both halves stay at least 80x60, so the sample size is a power
            // of two. For example, 640x480 goes to 320x240, 160x120 and then 80x60, giving
            // inSampleSize 8.
            while (width / 2 >= 80 && height / 2 >= 60) {
               width /= 2;
               height /= 2;
               inSampleSize *= 2;
            }
            
            BitmapFactory.Options option_1 = new BitmapFactory.Options();
            option_1.inSampleSize = inSampleSize;
            bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length,	option_1);
            if (video != null) {
               video.setBitmap(AlbumActivity.this.bitmap);
               // If decoding gave a null bitmap, count a failure against the matching name. On the
               // fourth failure for one video the next pass ends the task.
               for (k = mVideoList.size() - 1; k >= 0; k--) {
                  if (mVideoList.get(k).getName().equals(video.getName()) && video.getBitmap() == null) {
                     thumbnailGetBitmapFailCount[k]++; // the number of retries

                     if (thumbnailGetBitmapFailCount[k] > 3) {
                        bexitGetThumnailLoop = true;
                        thumbnailGetBitmapFailCount = null;
                     }
                  }
               }
            }
				} catch (Exception e) {
					// ignored: the video keeps no bitmap and is picked again
				}
				// publishProgress() with no arguments passes an empty array, not null, so
				// onProgressUpdate always refreshes the adapter.
				publishProgress();
			}
			return null;
		}

		@Override
		protected void onFinishHandle() {
		   // Reopen the gate however the task ended, so the next page can start thumbnail loading.
		   canLoadVideoImage = true;
			super.onFinishHandle();
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			if( values != null  ){
					mVideoAdapter.notifyDataSetChanged();
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void doOnSuccess(Void result) {
			

			// If the user scrolled while thumbnails were loading, the next page is requested here.
			// For example, 10 shown videos give start 11 and end 16 (loadData 5 plus 1), which the
			// constructor then clamps to totalVideo.
			if (isScrollVideo)
			{
				mVideoStart = mVideoList.size() + 1;
				mVideoEnd = mVideoList.size() + loadData + 1;
				isLoadVideoData = true;
				mAlbumVideoTask = new GetVideoList(AlbumActivity.this, mVideoStart, mVideoEnd);
				mAlbumVideoTask.execute();
				isScrollVideo = false;			
			}	
			mVideoAdapter.notifyDataSetChanged();
		}
	}
}
