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
import com.Jalvotro.smartphone.Adapter.PhotoAdapter;
import com.Jalvotro.smartphone.Adapter.VideoAdapter;
import com.Jalvotro.smartphone.ApiConstant;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.http.SmartphoneHttpClient;
import com.Jalvotro.smartphone.pojo.Photo;
import com.Jalvotro.smartphone.pojo.PhotoInfo;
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

public class AlbumActivity extends SmartphoneActivity implements CommonHttpClient.OnDownLoadListener, SmartphoneHttpClient.OnDownLoadListener2 {

	/**
	 * This is the page size: each next-page request asks for end = list size + loadData + 1.
	 */
	private static int loadData=5; //every load data , display loadData 
	private VideoInfo mCarVideoInfo;
	private PhotoInfo mPhotoInfo;
	private byte[] bitmapByte ;
	private Bitmap bitmap;
	/**
	 * These lists are static, so their contents outlive one instance of this activity.
	 */
	private static List<Video> mCarEmergencyVideoList;
	private int mCarEmergencyVideoStart,mCarEmergencyVideoEnd; // start and end is browse list
	private static List<Video> mCarVideoList;
	private int mCarVideoStart,mCarVideoEnd; // start and end is browse list
	private static List<Photo> mPhotoList;	
	private List<Video> mRefreshCarVideoList;	//call server of record, continued to pass in mCarVideoList	
	private List<Photo> mRefrashPhotoList;  	//call server of record, continued to pass in mPhotoList  
	private boolean isScrollCarEmergencyVideo;		 //listener listView is scroll down
	private boolean isScrollCarVideo;		 //listener listView is scroll down
	private boolean isLoadCarEmergencyVideoData;  //Flag is  do when to load data record count from the server 
	private boolean isLoadCarVideoData;  //Flag is  do when to load data record count from the server 
	private boolean isLoadPhotoData;  //Flag is  do when to load data record count from the server
	private boolean isLodingCarVideo;
	private boolean isFirst;
	private boolean cancelCarEmergencyVideoThum;		 //Flag is do you need to cancel the thumbnail task	
	private boolean cancelCarVideoThum;		 //Flag is do you need to cancel the thumbnail task	
	private boolean canLoadCarEmergencyVideoImage;	//Is can run the emergency video thumbnail task
	private boolean canLoadCarVideoImage;	//Is can run the car video thumbnail task
	private boolean canLoadCarVideoApi;	//Is can run the car video list request
	private boolean canLoadPhotoApi;	//Is can run the photo list request
	/**
	 * This holds per-entry failed decode counts; the array is reallocated when a thumbnail task
	 * starts and set to null once any count passes 3.
	 */
	private int[] thumbnailGetBitmapFailCount;
	private int mCarVideoTotal;
	private int mPhotoTotal;
	private CameraService mCameraService;
	private View viewPhotoFooter,viewCarVideoFooter;	//For ListView Scroll footerView View
	private VideoAdapter mCarEmergencyVideoAdapter,mCarVideoAdapter;	
	private PhotoAdapter mPhotoAdapter; 
	private ListView mCarVideoListView,mPhotoListView;
	private TextView mNoRecord;
	private LinearLayout mAlbumConfirmLinearLayout;
	private SmartphoneApplication mSmartphoneApplication;
	private List<Video> mCarVideoListTemp;
	private SmartPhoneAsyncTask<Void, Void, VideoInfo> mAlbumCarEmergencyVideoTask;
	private SmartPhoneAsyncTask<Void, Void, VideoInfo> mAlbumCarVideoTask;
	private SmartPhoneAsyncTask<Void, Object, Void> mGetCarVideoThumImageTask;
	private SmartPhoneAsyncTask<Void, Object, Void> mGetPhotoThumImageTask;

	
	protected class GetCarEmergencyVideoThumbnailImage extends SmartPhoneAsyncTask<Void, Object, Void> {  
	     /* canLoadCarEmergencyVideoImage guards the thumbnail task: while one task runs, a new one is cancelled,
	     and onFinishHandle() sets canLoadCarEmergencyVideoImage back to TRUE  */ 
		public GetCarEmergencyVideoThumbnailImage(Activity context) {
			super(context, false);
			// A task built while another one runs is cancelled here. canLoadCarEmergencyVideoImage
			// is false from doInBackground until onFinishHandle.
			if(!canLoadCarEmergencyVideoImage)
				 cancel(true);
		}

		@Override
		protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
			
			// This is set on the worker thread, so a task built after this point cancels itself.
			canLoadCarEmergencyVideoImage=false; 
			int i,thumbLoopCount = 0;
			boolean bexitGetThumnailLoop = false;
			/** thumbnailGetBitmapFailCount use to remember thumbnail could not be captured, 
			* if thumbnail capture error of number, &gt;3 exit of thumbnails
			*/
			if(mCarEmergencyVideoList.size() !=0){
				// The counts are indexed like the list at this moment, one slot per entry, all
				// starting at 0.
				if(thumbnailGetBitmapFailCount!=null)
				    thumbnailGetBitmapFailCount=null;
				
				//remember thumbnail could not be captured array, record count , use to open thumbnailGetBitmapFailCount
				thumbnailGetBitmapFailCount = new int [mCarEmergencyVideoList.size()]; 
			}
			
			// The loop ends when the cancel flag is set, when no entry is left without a bitmap,
			// or once the failure exit flag is set (the else branch then returns).
			while(true){ 
				
				if(cancelCarEmergencyVideoThum)
					break;
				
				Video video = null;
				thumbLoopCount ++;
				Log.i("ModaLog", "AlbumActivity GetCarEmergencyVideoThumbnailImage  thumbLoopCount:"+thumbLoopCount+",mCarEmergencyVideoList.size():"+mCarEmergencyVideoList.size());

				// Each hit overwrites video, so the candidate left after this downward walk is the
				// lowest-index entry with no bitmap. If that entry gets the placeholder instead,
				// video stays null and the task ends.
				for(i=mCarEmergencyVideoList.size()-1;i>=0;i--){ // query mCarEmergencyVideoList's list ,back start
					if(mCarEmergencyVideoList.get(i).getBitmap() == null){  
						video = mCarEmergencyVideoList.get(i);  // if list's thumbnail is null ,record mCarEmergencyVideoList's Thumbnail data
						
						/** If getThumbnail and getUri are equal,loading animation will be displayed */
						if(video.getThumbnail().equals(video.getUri())){ 
							Log.e("ModaLog", "AlbumActivity GetCarEmergencyVideoThumbnailImage Error i:"+i+",video:"+video);
							//loading animation
							Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading);
							video.setBitmap(myBitmap);
							// The placeholder is non-null, so this entry is never picked again and
							// no download is tried for it.
							video = null;
						}
					}
				}

				/** video = null (Don't enter), no thumbnail left to grab or too many failures
					video != null (will enter) begin to grab a thumbnail    
				*/
				if((video != null)&&(!bexitGetThumnailLoop)){
					// The thumbnail path from the video is appended to the camera base address.
					String url = ApiConstant.SP_DOMAIN + video.getThumbnail();
					try {
						//from action API Http get byte data
						bitmapByte =  ImageUtil.getByteByUrl(url,AlbumActivity.this);  
						
						//compression
						BitmapFactory.Options option = new BitmapFactory.Options();
						// This first decode reads only outWidth and outHeight. It returns no
						// bitmap, so no pixel memory is spent before the scale is known.
						option.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length, option);
						
						// zoom out in accordance with the best parameters
						int width = option.outWidth;
						int height = option.outHeight;
						int scale = 1;

						// Halve both sides while each half stays at least 80x60. For example,
						// 640x480 gives 320x240, then 160x120, then 80x60, so scale is 8 and the
						// decode is about 80x60. Scale is always a power of two.
						while ((width / 2) >= 80 && (height / 2) >= 60) {   
							width /= 2;
							height /= 2;
							scale *= 2;
						}

						option = new BitmapFactory.Options();
						option.inSampleSize = scale;
						bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length, option);

							if(video!=null){ // if can capture image, then remember to mCarEmergencyVideoList record count ,   video's  name is correspond to thumbnail each other
								video.setBitmap(bitmap); 	
								for(i=mCarEmergencyVideoList.size()-1;i>=0;i--){  // query all record count mCarEmergencyVideoList.size().
									// decodeByteArray returns null for bytes it cannot decode, so
									// the bitmap stays null. The entry is picked again on the next
									// pass and its count rises; more than 3 failures sets the exit
									// flag, and the next pass returns.
									if((mCarEmergencyVideoList.get(i).getName().equals(video.getName()))&&(video.getBitmap() == null)){ 
										//if select record's capture  image error , add +1 to its fail count
										thumbnailGetBitmapFailCount[i]  = thumbnailGetBitmapFailCount[i] +1;
										if(thumbnailGetBitmapFailCount[i]>3){ // error number is more than 3 times , open not find image on error mechanism 
											bexitGetThumnailLoop = true;
											thumbnailGetBitmapFailCount=null; // the end of the mechanism of the whole, to put the mechanism of thumbnailGetBitmapFailCount is clear
										}
									}
								}
							}
					} catch (Exception e) {
					}

					// refresh the list on the main thread, then capture another record count 
					publishProgress();
				}else{
					//no thumbnail left to grab, back to doOnSuccess (Return)
					return  null;
				}
			}
			
			return null;
		}
		
		@Override
		protected void onFinishHandle() {
			
			// Restoring the flag here lets the next thumbnail task run after this one ends,
			// whatever way it ended.
			canLoadCarEmergencyVideoImage = true; //on closing this task can execute GetCarEmergencyVideoThumbnailImage.
			super.onFinishHandle();
			
		}
		
		@Override   //using to update UI
		protected void onProgressUpdate(Object... values) {
			// publishProgress() with no arguments passes an empty array, so this check passes for
			// every call made here.
			if(values != null){
					mCarEmergencyVideoAdapter.notifyDataSetChanged();
			}
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void doOnSuccess(Void result) {

			// A scroll request is served only after thumbnails finish. The flag is cleared so the
			// request triggers one fetch.
			if(isScrollCarEmergencyVideo){
				/** mCarEmergencyVideoStart = mCarEmergencyVideoList.size()+1 is the next page, the beginning of the latest browse list */
				mCarEmergencyVideoStart = mCarEmergencyVideoList.size()+1;
				mCarEmergencyVideoEnd  = mCarEmergencyVideoList.size()+loadData+1;
								
				isLoadCarEmergencyVideoData = true;  // do when to load data record count from the server
				mAlbumCarEmergencyVideoTask = new GetCarVideoList(AlbumActivity.this,mCarEmergencyVideoStart,mCarEmergencyVideoEnd);
				mAlbumCarEmergencyVideoTask.execute();
				isScrollCarEmergencyVideo = false;
				
			}
			
			mCarEmergencyVideoAdapter.notifyDataSetChanged();  
		}
	}
	
	
	/**  this section is call server action of record */
	protected class GetCarVideoList extends SmartPhoneAsyncTask<Void, Void, VideoInfo> {
		
		
		private int start,end;
		
		public GetCarVideoList(Activity context,int start,int end) {
			super(context, false);
			this.start = start;
			this.end = end;
			
			// The list request is cancelled if one is already in flight. canLoadCarVideoApi is
			// false from doInBackground until the task finishes or fails.
			if(!canLoadCarVideoApi)
				 cancel(true);
			
		}

		@Override
		protected VideoInfo doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
			canLoadCarVideoApi = false;
			mCarVideoInfo = mCameraService.getCarVideoList(start, end);
			Log.i("ModaLog", "mCarVideoInfo="+mCarVideoInfo +" start="+start+" end="+end);
			return mCarVideoInfo;
		}
		
		@Override
		protected boolean handleException(Exception ex) { 
			// The flag is reset on failure too, so a failed request does not block later ones.
			canLoadCarVideoApi = true;
			return super.handleException(ex);
		}
		
		@Override
		protected void onFinishHandle() { 
			canLoadCarVideoApi = true;
			super.onFinishHandle();
	    }
		
		@Override
		protected void doOnSuccess(VideoInfo result) {
			canLoadCarVideoApi = true;
			isLodingCarVideo = false;
			
			if(result!=null){
				mRefreshCarVideoList.clear();
				mCarVideoTotal = result.getTotalVideo();
				// A total of 0 hides the list and the footer and shows the no-record text.
				if(result.getTotalVideo()>0){  
								
					// When returning from playback with a stored list, that list replaces the
					// browse list instead of appending the server page.
					if(mSmartphoneApplication.getGo2PlaybackActivity()&&(mSmartphoneApplication.getCurrentCarVideoList()!=null)){							
																		
							mCarVideoList.clear();
							mSmartphoneApplication.setGo2PlaybackActivity(false);
							mCarVideoListTemp = new ArrayList<Video>();
							mCarVideoListTemp = mSmartphoneApplication.getCurrentCarVideoList();
							for(Video tempList : mCarVideoListTemp){ 
								mCarVideoList.add(tempList);
							}
							// The stored list is cleared so later responses append server pages
							// again.
							mSmartphoneApplication.setCurrentCarVideoList(null);
							Log.d("ModaLog","GetCarVideoList get selectAll Temp to save VideoList mCarVideoListTemp.size():"+mCarVideoListTemp.size());
												
					}else{
					    mRefreshCarVideoList = result.getVideoList(); //Take Back Video List back to page   mRefreshCarVideoList=record back to Page  				
					    mCarVideoList.addAll(mRefreshCarVideoList); // mCarVideoList=Browsing List , mRefreshCarVideoList=record back to Page 				   
					}
					
					//refresh the list view with the updated mCarVideoList
					mCarVideoAdapter.notifyDataSetChanged();
					
					Log.d("ModaLog","GetCarVideoList doOnSuccess mCarVideoTotal="+mCarVideoTotal+",mCarVideoAdapter.getCount():"+mCarVideoAdapter.getCount());
					// The footer stays while more records remain and is removed once the adapter
					// holds all mCarVideoTotal entries.
					if(mCarVideoAdapter.getCount() == mCarVideoTotal){   
						mCarVideoListView.removeFooterView(viewCarVideoFooter);  //If viewrecord = totalfile , then the foot image will disappear
					}	
					isLoadCarVideoData = false;   	
					// A thumbnail task runs after each page. If one is still running, the new one
					// cancels itself; the running one rescans the whole list on every pass, so it
					// also picks up the new entries.
					mGetCarVideoThumImageTask = new GetCarVideoThumbnailImage(AlbumActivity.this); 
					mGetCarVideoThumImageTask.execute();
								
				}else{
					mAlbumConfirmLinearLayout.setVisibility(View.GONE);	
					mNoRecord.setVisibility(View.VISIBLE);	
					mCarVideoListView.setVisibility(View.GONE);
					mCarVideoListView.removeFooterView(viewCarVideoFooter);
				}
			}
		}
	}

	
	/** get car video thumbnails, method is equal to GetCarEmergencyVideoThumbnailImage*/
	protected class GetCarVideoThumbnailImage extends SmartPhoneAsyncTask<Void, Object, Void> {  
		public GetCarVideoThumbnailImage(Activity context) {
			super(context, false);
			if(!canLoadCarVideoImage)
				 cancel(true);
		}

		@Override
		protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {

			canLoadCarVideoImage = false; 
			int i,thumbLoopCount = 0;
			boolean bexitGetThumnailLoop = false;
			
			if(mCarVideoList.size() !=0){
				if(thumbnailGetBitmapFailCount!=null)
				    thumbnailGetBitmapFailCount=null;
				
				//remember thumbnail could not be captured array, record count , use to open thumbnailGetBitmapFailCount
				thumbnailGetBitmapFailCount = new int [mCarVideoList.size()]; 
			}

			
			while(true){ 
				if(cancelCarVideoThum)
					break;
				
				Video video = null;
				thumbLoopCount ++;
				Log.i("ModaLog", "AlbumActivity GetCarVideoThumbnailImage  thumbLoopCount:"+thumbLoopCount+",mCarVideoList.size():"+mCarVideoList.size());
				
				for(i=mCarVideoList.size()-1;i>=0;i--){ // query mCarVideoList's list ,back start
					if(mCarVideoList.get(i).getBitmap() == null){  
						video = mCarVideoList.get(i);  // if list's thumbnail is null ,record mCarVideoList's Thumbnail data
						
						if(video.getThumbnail().equals(video.getUri())){ 
							Log.e("ModaLog", "AlbumActivity GetCarVideoThumbnailImage Error! i:"+i+",video:"+video);
							Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading);
							video.setBitmap(myBitmap);
							video = null;	
						}
					}					
				}
				
				if((video != null)&&(!bexitGetThumnailLoop)){
					String url = ApiConstant.SP_DOMAIN + video.getThumbnail();
					try {
						
						bitmapByte =  ImageUtil.getByteByUrl(url,AlbumActivity.this);  
						Log.i("ModaLog", "AlbumActivity GetCarVideoThumbnailImage bitmapByte:"+bitmapByte+",url:"+url);

						BitmapFactory.Options option = new BitmapFactory.Options();
						option.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length, option);
						
						int width = option.outWidth;
						int height = option.outHeight;
						int scale = 1;

						// Same scaling as the emergency task: 640x480 decodes at scale 8 to about
						// 80x60.
						while ((width / 2) >= 80 && (height / 2) >= 60) {   
							width /= 2;
							height /= 2;
							scale *= 2;
						}

						option = new BitmapFactory.Options();
						option.inSampleSize = scale;
						bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length, option);

						if(video!=null){ // if can capture image, then remember to mCarVideoList record count ,   video's  name is correspond to thumbnail each other
									video.setBitmap(bitmap); 	
									for(i=mCarVideoList.size()-1;i>=0;i--){  // query all record count mCarVideoList.size().
										// A null decode keeps the bitmap null. After more than 3
										// failures on one entry, the loop exits on its next pass.
										if((mCarVideoList.get(i).getName().equals(video.getName()))&&(video.getBitmap() == null)){ 
											//if select record's capture image error , add +1 to its fail count
											thumbnailGetBitmapFailCount[i]  = thumbnailGetBitmapFailCount[i] +1;
											if(thumbnailGetBitmapFailCount[i]>3){ // error number is more than 3 times , open not find image on error mechanism 
												bexitGetThumnailLoop = true;
												thumbnailGetBitmapFailCount=null; // the end of the mechanism of the whole, to put the mechanism of thumbnailGetBitmapFailCount is clear
											}
										}
									}
						}
					} catch (Exception e) {
						Log.e("ModaLog", "AlbumActivity GetCarVideoThumbnailImage e:"+e);
					}
					publishProgress(); // loading
				}else{
					return  null;
				}
			}
			
			return null;
		}
		
		@Override
		protected void onFinishHandle() {
			
			canLoadCarVideoImage = true;
			super.onFinishHandle();
			
		}
		
		@Override  
		protected void onProgressUpdate(Object... values) {  
			if(values != null){
					mCarVideoAdapter.notifyDataSetChanged();
			}
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void doOnSuccess(Void result) {

			if(isScrollCarVideo){
				
				// With 20 entries and loadData 5, the next request is start 21, end 26.
				mCarVideoStart = mCarVideoList.size()+1;
				mCarVideoEnd  = mCarVideoList.size()+loadData+1;
				isLoadCarVideoData = true;  // do when to load data record count from the server
				Log.d("ModaLog","AlbumActivity GetCarVideoList GetCarVideoThumbnailImage mCarVideoStart:"+mCarVideoStart+",mCarVideoEnd:"+mCarVideoEnd);
				mAlbumCarVideoTask = new GetCarVideoList(AlbumActivity.this,mCarVideoStart,mCarVideoEnd);
				mAlbumCarVideoTask.execute();
				isScrollCarVideo = false;
			}
			
			mCarVideoAdapter.notifyDataSetChanged(); 
		}
	}
	
	protected class GetPhotoList extends SmartPhoneAsyncTask<Void, Void, PhotoInfo>  {
		
		private int start, end;
		
		public GetPhotoList(Activity context,int start,int end) {
			super(context, false);
			this.start = start;
			this.end = end;
			
			// Cancelled when a photo list request is already in flight; canLoadPhotoApi is
			// restored on finish, on failure and on success.
			if(!canLoadPhotoApi)
				 cancel(true);
			
		}

		@Override
		protected PhotoInfo doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
			canLoadPhotoApi = false;
			mPhotoInfo = mCameraService.getPhotoList(start,end);
			Log.i("ModaLog", "mPhotoInfo="+mPhotoInfo+" start="+start+" end="+end);
			return mPhotoInfo;
		}
		
		@Override
		protected boolean handleException(Exception ex) { 
			canLoadPhotoApi = true;
			return super.handleException(ex);
		}
		
		@Override
		protected void onFinishHandle() { 
			canLoadPhotoApi = true;
			super.onFinishHandle();
	    }
		
		@Override
		protected void doOnSuccess(PhotoInfo result) {
			canLoadPhotoApi = true;
			if(result!=null){
				mRefrashPhotoList.clear(); 
				mPhotoTotal = result.getTotalPhoto();
				// A total of 0 shows the no-record text and drops the list and its footer.
				if(mPhotoTotal>0){     
					mRefrashPhotoList = result.getPhotoList();
					mPhotoList.addAll(mRefrashPhotoList); 
					mPhotoAdapter.notifyDataSetChanged();
					
					
					// The footer is removed only when the adapter count reaches the server total.
					if(mPhotoAdapter.getCount() == mPhotoTotal){
						mPhotoListView.removeFooterView(viewPhotoFooter);
					}
					isLoadPhotoData = false;
					// Thumbnails are fetched after each photo page is added.
					mGetPhotoThumImageTask = new GetPhotoThumbnailImage(AlbumActivity.this); 
					mGetPhotoThumImageTask.execute();
				}else{
					mNoRecord.setVisibility(View.VISIBLE);
					mPhotoListView.setVisibility(View.GONE);
					mPhotoListView.removeFooterView(viewPhotoFooter);
				}
				
				// isFirst is cleared after the first non-null photo response.
				if(isFirst){
					isFirst = false;
				}
			}
		}
	}
	

}
