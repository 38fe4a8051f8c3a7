package com.GalsaRio.smartphone.activity.album;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.GalsaRio.smartphone.activity.SmartphoneActivity;
import com.Jalvotro.smartphone.Adapter.VideoAdapter;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.http.SmartphoneHttpClient;
import com.Jalvotro.smartphone.pojo.Video;
import com.Jalvotro.smartphone.pojo.VideoInfo;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.CommonHttpClient;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;

/**
 * Screen that lists phone videos and car videos; the static albumStatus picks which list a load or
 * selection works on.
 */
public class AlbumActivity extends SmartphoneActivity implements CommonHttpClient.OnDownLoadListener, SmartphoneHttpClient.OnDownLoadListener2 {
	/**
	 * Page step: each fetch asks for indices size+1 through size+loadData+1, which is up to 7
	 * videos when loadData is 5.
	 */
	private static int loadData = 5;
    
    private int mVideoTotal;
    private int mCarVideoTotal;
    private View viewVideoFooter;
    private View viewCarVideoFooter;
    private boolean canLoadVideoApi;
    	
    /**
     * These lists are static, so they are shared by every instance of this activity and keep their
     * contents when it is recreated.
     */
    private static List<Video> mVideoList;
    private static List<Video> mCarVideoList;
    private VideoInfo mVideoInfo;	   
    private VideoInfo mVideoInfoTemp;
    private CameraService mCameraService;
    private VideoAdapter mVideoAdapter;
    private VideoAdapter mCarVideoAdapter;

    private List<Video> mRefreshVideoList;
    private List<Video> mRefreshCarVideoList;

    private VideoInfo mCarVideoInfo;
    private ListView mVideoListView;
    private ListView mCarVideoListView;
    
    // 1 = phone videos, 3 = car videos
    private static int albumStatus;
    private SmartPhoneAsyncTask<Void, Object, Void> mGetVideoThumImageTask;
    private SmartPhoneAsyncTask<Void, Object, Void> mGetCarVideoThumImageTask;
    private SmartPhoneAsyncTask<Void, Void, VideoInfo> mGetAllVideoList;
    
    private boolean isLoadVideoData;
    private boolean isLoadCarVideoData;
	private int downLoadData;
	private long maxSize;
    private ProgressDialog mProgressDialog;
    private TextView mProgressText;
    private TextView mProgressPercent;
    private ProgressBar mProgressBar;
    
	// Fetches the remaining videos page by page until the list holds totalVideoCounts entries
	private void getAllVideoList(final int totalVideoCounts) {
		mGetAllVideoList = new SmartPhoneAsyncTask<Void, Void, VideoInfo>(this, true) {

			@Override
			protected VideoInfo doInBackground(Void params)throws ConnectionException, ResponseException,InvalidNetworkException {
				// Video indices sent to the camera are 1-based: with 10 videos loaded, the next
				// page starts at 11.
				for(int index = 0; index < totalVideoCounts; index++){
					Log.d("ModaLog", "getAllVideoList index:"+index+",totalVideoCounts:"+totalVideoCounts+",mVideoTotal:"+mVideoTotal+",albumStatus:"+albumStatus);
					if(albumStatus==1){
						// Fetches only when the list is shorter than index+1, so iterations
						// already covered by an earlier page do nothing.
						if(index+1 > mVideoList.size()){
							int start = mVideoList.size()+1;
							int end = 0;
							// The end index is capped at the known total. With 10 loaded and a
							// total of 30, end is 16; with a total of 14, end is 14.
							if((mVideoList.size()+loadData+1)>mVideoTotal){
								end = mVideoTotal;
							}else{
								end = mVideoList.size()+loadData+1;
							}
							mVideoInfo = new VideoInfo();
							mVideoInfo.getVideoList().clear();
							// number of videos requested per call
							switch(1){
							case 1:
								// Each call asks for the single index i and keeps only the first
								// entry of the reply; a null first entry is skipped.
								for(int i = start; i <= end; i++){
									mVideoInfoTemp = mCameraService.getVideoList(i, i);
									if(mVideoInfoTemp.getVideoList().get(0)!=null){
										mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
									}
								}
								break;
							case 2:
								for(int i = start; i <= end; i++){
									if(start < mVideoTotal){
										mVideoInfoTemp = mCameraService.getVideoList(i, i+1);
										Log.i("ModaLog", "getAllVideoList GetVideoList get2 i:"+i+",end:"+end+",mVideoInfoTemp:"+mVideoInfoTemp+",mGetVideoListNum:1,getVideoList().size():"+mVideoInfoTemp.getVideoList().size());
										if(mVideoInfoTemp.getVideoList().get(0)!=null){
											mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
										}
										if(mVideoInfoTemp.getVideoList().get(1)!=null){
											mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(1));
										}
									}else{
										mVideoInfoTemp = mCameraService.getVideoList(i, i);
										Log.i("ModaLog", "getAllVideoList GetVideoList only1 i:"+i+",end:"+end+",mVideoInfoTemp:"+mVideoInfoTemp+",mGetVideoListNum:1,getVideoList().size():"+mVideoInfoTemp.getVideoList().size());
										if(mVideoInfoTemp.getVideoList().get(0)!=null){
											mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
										}
									}
								}
								break;
							case 3:
								for(int i = start; i <= end; i++){
									if(start < mVideoTotal-1){
										mVideoInfoTemp = mCameraService.getVideoList(i, i+2);
										Log.i("ModaLog", "getAllVideoList GetVideoList get3 i:"+i+",end:"+end+",mVideoInfoTemp:"+mVideoInfoTemp+",mGetVideoListNum:1,getVideoList().size():"+mVideoInfoTemp.getVideoList().size());
										if(mVideoInfoTemp.getVideoList().get(0)!=null){
											mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
										}
										if(mVideoInfoTemp.getVideoList().get(1)!=null){
											mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(1));
										}
										if(mVideoInfoTemp.getVideoList().get(2)!=null){
											mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(2));
										}
									}else if(start < mVideoTotal){
										mVideoInfoTemp = mCameraService.getVideoList(i, i+1);
										Log.i("ModaLog", "getAllVideoList GetVideoList only get2 i:"+i+",end:"+end+",mVideoInfoTemp:"+mVideoInfoTemp+",mGetVideoListNum:1,getVideoList().size():"+mVideoInfoTemp.getVideoList().size());
										if(mVideoInfoTemp.getVideoList().get(0)!=null){
											mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
										}
										if(mVideoInfoTemp.getVideoList().get(1)!=null){
											mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(1));
										}
									}else{
										mVideoInfoTemp = mCameraService.getVideoList(i, i);
										Log.i("ModaLog", "getAllVideoList GetVideoList only1 i:"+i+",end:"+end+",mVideoInfoTemp:"+mVideoInfoTemp+",mGetVideoListNum:1,getVideoList().size():"+mVideoInfoTemp.getVideoList().size());
										if(mVideoInfoTemp.getVideoList().get(0)!=null){
											mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
										}
									}
								}
								break;
							case 6:
								mVideoInfo = mCameraService.getVideoList(start, end);
								break;
							default:
								for(int i = start; i <= end; i++){
									mVideoInfoTemp = mCameraService.getVideoList(i, i);
									if(mVideoInfoTemp.getVideoList().get(0)!=null){
										mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
									}
								}
								break;
							}
							
							// The page built here has no total of its own, so it takes the total
							// from the last single-video reply.
							mVideoInfo.setTotalVideo(mVideoInfoTemp.getTotalVideo());
							Log.d("ModaLog", "getAllVideoList index:"+index+",start:"+start+",end:"+end+",mVideoList.size():"+mVideoList.size());
							
							if (mVideoInfo == null) {
								return null;
							}
							
							mRefreshVideoList.clear();
							// The total is refreshed on every page, so the end cap for the next
							// page follows the camera's latest count.
							mVideoTotal = mVideoInfo.getTotalVideo();
							if (mVideoInfo.getTotalVideo() > 0) {
								// addAll puts the page's elements into mVideoList, so clearing
								// mRefreshVideoList on the next page leaves mVideoList intact.
								mRefreshVideoList = mVideoInfo.getVideoList();
								mVideoList.addAll(mRefreshVideoList);
							}
							Log.i("ModaLog", "getAllVideoList index:"+index+",mRefreshVideoList:"+mRefreshVideoList);
							Log.d("ModaLog", "getAllVideoList index:"+index+",mVideoList:"+mVideoList);
						}
					}else if(albumStatus==3){
						Log.d("ModaLog", "getAllVideoList original mCarVideoList:"+mCarVideoList);
						if(index+1 > mCarVideoList.size()){
							int start = mCarVideoList.size()+1;
							int end = 0;
							if((mCarVideoList.size()+loadData+1)>mCarVideoTotal){
								end = mCarVideoTotal;
							}else{
								end = mCarVideoList.size()+loadData+1;
							}
							// Same paging as the phone branch, but it fills mCarVideoList and is
							// capped by mCarVideoTotal.
							mCarVideoInfo = new VideoInfo();
							mCarVideoInfo.getVideoList().clear();
							
							// number of videos requested per call
							switch(1){
							case 1:
								for(int i = start; i <= end; i++){
									mVideoInfoTemp = mCameraService.getVideoList(i, i);
									if(mVideoInfoTemp.getVideoList().get(0)!=null){
										mCarVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
									}
									Log.d("ModaLog", "downLoadSelectionFiles GetCarVideoList i:"+i+",mVideoInfoTemp:"+mVideoInfoTemp+",mGetVideoListNum:1");
								}
								break;
							case 2:
								for(int i = start; i <= end; i++){
									mVideoInfoTemp = mCameraService.getVideoList(i, i+1);
									if(mVideoInfoTemp.getVideoList().get(0)!=null){
										mCarVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
									}
									if(mVideoInfoTemp.getVideoList().get(1)!=null){
										mCarVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(1));
									}
									Log.d("ModaLog", "downLoadSelectionFiles GetCarVideoList i:"+i+",mVideoInfoTemp:"+mVideoInfoTemp+",mGetVideoListNum:1");
								}
								break;
							case 3:
								for(int i = start; i <= end; i++){
									mVideoInfoTemp = mCameraService.getVideoList(i, i+2);
									if(mVideoInfoTemp.getVideoList().get(0)!=null){
										mCarVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
									}
									if(mVideoInfoTemp.getVideoList().get(1)!=null){
										mCarVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(1));
									}
									if(mVideoInfoTemp.getVideoList().get(2)!=null){
										mCarVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(2));
									}
									Log.d("ModaLog", "downLoadSelectionFiles GetCarVideoList i:"+i+",mVideoInfoTemp:"+mVideoInfoTemp+",mGetVideoListNum:1");
								}
								break;
							case 6:
								mCarVideoInfo = mCameraService.getVideoList(start, end);
								break;
							default:
								for(int i = start; i <= end; i++){
									mVideoInfoTemp = mCameraService.getVideoList(i, i);
									if(mVideoInfoTemp.getVideoList().get(0)!=null){
										mCarVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
									}
									Log.d("ModaLog", "downLoadSelectionFiles GetCarVideoList i:"+i+",mVideoInfoTemp:"+mVideoInfoTemp+",mGetVideoListNum:1");
								}
								break;
							}
							
							mCarVideoInfo.setTotalVideo(mVideoInfoTemp.getTotalVideo());
							if (mCarVideoInfo == null) {
								return null;
							}
							mRefreshCarVideoList.clear();
							mCarVideoTotal = mCarVideoInfo.getTotalVideo();
							if (mCarVideoInfo.getTotalVideo() > 0) {
								mRefreshCarVideoList = mCarVideoInfo.getVideoList();
								mCarVideoList.addAll(mRefreshCarVideoList);
							}
							Log.i("ModaLog", "getAllVideoList index:"+index+",mRefreshVideoList:"+mRefreshVideoList);
						}
					}
				}
				
				// Returns the info for the active album, which is the last page fetched.
				return (albumStatus==3) ? mCarVideoInfo:mVideoInfo;
			}
			
			@Override
			protected boolean handleException(Exception ex) {
				// Cleared on failure as well as on finish, so a failed load does not block later
				// loads.
				canLoadVideoApi = true;
				return super.handleException(ex);
			}

			@Override
			protected void onFinishHandle() {
				canLoadVideoApi = true;
				super.onFinishHandle();
			}

			@Override
			protected void doOnSuccess(VideoInfo result) {
				// A null result means there is nothing new to show, and the lists and adapters
				// stay as they are.
				if (result == null) {
					return;
				}
				mRefreshVideoList.clear();
				if(albumStatus==1){
					Log.i("ModaLog", "getAllVideoList <doOnSuccess> after add mVideoList:"+mVideoList+",mVideoList.size():"+mVideoList.size());
					// Every loaded video is marked checked before selectAll, so the adapter and
					// the list items agree on the selection.
					for(int i = 0; i < mVideoList.size(); i++){
						mVideoList.get(i).setVideoChecked(true);
						Log.d("ModaLog", "getAllVideoList i:"+i+",mVideoList.getVideoChecked():"+mVideoList.get(i).getVideoChecked());
					}
					mVideoAdapter.notifyDataSetChanged();
					
					mVideoAdapter.selectAll();
					// The "load more" footer goes once the adapter holds as many items as the
					// camera reports.
					if(mVideoAdapter.getCount()==mVideoTotal){
						mVideoListView.removeFooterView(viewVideoFooter);
					}
					isLoadVideoData = false;
					// The running thumbnail task is cancelled before a new one starts, so only one
					// task fills thumbnails for this list.
					if(mGetVideoThumImageTask!=null){
						mGetVideoThumImageTask.cancel(true);
						mGetVideoThumImageTask = null;
					}
					mGetVideoThumImageTask = new GetVideoThumbnailImage(AlbumActivity.this);
					mGetVideoThumImageTask.execute();
					
				}else if(albumStatus==3){
					Log.d("ModaLog", "getAllVideoList <doOnSuccess> after add mCarVideoList:"+mCarVideoList+",mCarVideoList.size():"+mCarVideoList.size());
					for(int i = 0; i < mCarVideoList.size(); i++){
						mCarVideoList.get(i).setVideoChecked(true);
						Log.i("ModaLog", "getAllVideoList i:"+i+",mCarVideoList.getVideoChecked():"+mCarVideoList.get(i).getVideoChecked());
					}
					mCarVideoAdapter.notifyDataSetChanged();

					mCarVideoAdapter.selectAll();
					if(mCarVideoAdapter.getCount()==mCarVideoTotal){
						mCarVideoListView.removeFooterView(viewCarVideoFooter);
					}
					isLoadCarVideoData = false;
					if(mGetCarVideoThumImageTask!=null){
						mGetCarVideoThumImageTask.cancel(true);
						mGetCarVideoThumImageTask = null;
					}
					mGetCarVideoThumImageTask = new GetCarVideoThumbnailImage(AlbumActivity.this);
					mGetCarVideoThumImageTask.execute();
				}
			}

		};
		mGetAllVideoList.execute();
	}

	@Override
	public void onDownLoadData(int size) {
        downLoadData = downLoadData + size;

        // Worked example: 2500 of 10000 bytes gives 0.25, which shows as 25%. The cast to int
        // truncates, so 99.9% shows as 99.
        double mPercentage = (double)downLoadData / (double)maxSize;
        final int percentage = (int) (mPercentage * 100);
        // The views are changed only through runOnUiThread, so this callback may arrive on any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Progress is shown only while the dialog and its bar exist, so callbacks that
                // arrive after the dialog is gone are ignored.
                if(mProgressDialog !=null && mProgressBar != null){
                    mProgressBar.setProgress(percentage);
                    mProgressPercent.setText(percentage +"%");
                    mProgressText.setText(percentage +"/"+100);
                    
                }
            }
        });
	}
}
