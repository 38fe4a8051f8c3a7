package com.GalsaRio.smartphone.activity.album;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.SmartphoneActivity;
import com.Jalvotro.smartphone.Adapter.PhotoAdapter;
import com.Jalvotro.smartphone.Adapter.VideoAdapter;
import com.Jalvotro.smartphone.http.SmartphoneHttpClient;
import com.Jalvotro.smartphone.pojo.Photo;
import com.Jalvotro.smartphone.pojo.PhotoInfo;
import com.Jalvotro.smartphone.pojo.Video;
import com.Jalvotro.smartphone.pojo.VideoInfo;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.CommonHttpClient;
import java.util.ArrayList;
import java.util.List;

/**
 * Album screen with four tabs selected by albumStatus: device video, photo, car video and car
 * emergency video. Each tab pages its list in through a footer row. Only the video and car video
 * tabs take part in select, save and delete.
 */
public class AlbumActivity extends SmartphoneActivity implements CommonHttpClient.OnDownLoadListener,
        SmartphoneHttpClient.OnDownLoadListener2
{
    private LinearLayout mVideoLinearLayout;
    private LinearLayout mPhotoLinearLayout;
    private LinearLayout mAlbumConfirmLinearLayout;
    private LinearLayout mSaveLinearLayout;
    private LinearLayout mDeleteLinearLayout;
    private LinearLayout mSelectAllLinearLayout;
    private LinearLayout mDeSelectAllLinearLayout;
    private LinearLayout mBackLinearLayout;
    private ImageView mVideoImage;
    private ImageView mPhotoImage;
    private ImageView mSelectAllFileImage;
    private ImageView mDisSelectAllFileImage;
    private ImageView mSaveFileImage;
    private ImageView mDeleteFileImage;
    private ImageView mBackImage;
    private TextView mVideoText;
    private TextView mPhotoText;
    private ListView mVideoListView;
    private ListView mPhotoListView;
    private VideoAdapter mVideoAdapter;
    private PhotoAdapter mPhotoAdapter;
    /**
     * Paging bounds for the last request: 1-based start, and end equal to start plus loadData.
     */
    private int mVideoStart;
    private int mVideoEnd;
    private int mPhotoStart;
    private int mPhotoEnd;
    
    private View viewVideoFooter;
    private View viewPhotoFooter;
    /**
     * Static, so the lists outlive this activity instance. They are re-created in
     * initMemberVariables.
     */
    private static List<Video> mVideoList;
    private static List<Photo> mPhotoList;
    private List<Video> mVideoListTemp;
    private List<Video> mRefreshVideoList;
    private List<Video> mVideoDeleteList;
    private List<Video> mVideDownLoadList;
    private List<Photo> mRefrashPhotoList;
    private boolean isFirst;
    private boolean isLodingVideo;
    private boolean isVideoChange;
    private boolean isPhotoChange;
    // 1: video, 2: photo, 3: car video, 4: car emergency video
    private static int albumStatus;
    private boolean isLoadVideoData;
    private boolean isLoadPhotoData;
    private boolean canLoadVideoImage;
    private boolean canLoadPhotoImage;
    private boolean isScrollVideo;
    private boolean isScrollPhoto;
    
    // Car Video variable
    private LinearLayout mCarVideoLinearLayout;
    private ImageView mCarVideoImage;
    private TextView mCarVideoText;
    private ListView mCarVideoListView;
    private VideoAdapter mCarVideoAdapter;
    private int mCarVideoStart;
    private int mCarVideoEnd;
    private View viewCarVideoFooter;
    private static List<Video> mCarVideoList;
    private List<Video> mCarVideoListTemp;
    private List<Video> mRefreshCarVideoList;
    private List<Video> mCarVideoDeleteList;
    private List<Video> mCarVideoDownLoadList;
    private boolean isCarVideoChange;
    private boolean isLoadCarVideoData;
    private boolean isLodingCarVideo;
    private boolean canLoadCarVideoImage;
    private boolean isScrollCarVideo;
    private SmartPhoneAsyncTask<Void, Void, VideoInfo> mAlbumCarVideoTask;
    private TextView mNoRecord;
    
    private SmartphoneApplication mSmartphoneApplication;    
    private SmartPhoneAsyncTask<Void, Void, VideoInfo> mAlbumVideoTask;
    private SmartPhoneAsyncTask<Void, Void, PhotoInfo> mAlbumPhotoTask;
    
    private int totalVideo;
    private int totalCarVideo;
    private int mVideoTotal;
    private int mPhotoTotal;
    private int mCarVideoTotal;
    /**
     * Page size. Each scroll-triggered request asks for the range of positions that follows the
     * items already loaded.
     */
    private static int loadData = 5;
    
    // Car Emergency variable
    private LinearLayout mCarEmergencyVideoLinearLayout;
    private ImageView mCarEmergencyVideoImage;
    private TextView mCarEmergencyVideoText;
    private ListView mCarEmergencyVideoListView;
    private VideoAdapter mCarEmergencyVideoAdapter;
    private View viewCarEmergencyVideoFooter;
    private static List<Video> mCarEmergencyVideoList;
    private List<Video> mRefreshCarEmergencyVideoList;
    private boolean isLodingCarEmergencyVideo;
    private boolean isCarEmergencyVideoChange;
    private boolean isLoadCarEmergencyVideoData;
    private boolean canLoadCarEmergencyVideoImage;
    private boolean isScrollCarEmergencyVideo;
    private SmartPhoneAsyncTask<Void, Void, VideoInfo> mAlbumCarEmergencyVideoTask;
    private int mCarEmergencyVideoStart;
    private int mCarEmergencyVideoEnd;
    private int mCarEmergencyVideoTotal;
    
    private int getTotalFileCnt;
    
	/**
	 * Builds the screen. The order is fixed: views must be found before the lists exist, and the
	 * lists must exist before the adapters wrap them. The listeners are wired last because they
	 * reference all three.
	 */
	public void setUpView() 
	{
        setContentView(R.layout.page_album);    
        
        initialization();
        initMemberVariables();
    	initAdapters();
        
        //===== Car Emergency Video Layout Click Listener ===== START
        mCarEmergencyVideoLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Tab switches are ignored while the confirm bar is visible (a selection is in
                // progress) and when the tab is already showing.
                if (mAlbumConfirmLinearLayout.getVisibility() == View.GONE 
                        && albumStatus != 4)
                {         
                    albumStatus = 4;
                    
                    mCarEmergencyVideoListView.setSelection(0);
                    setCarEmergencyVideoView();
                }
            }
        });
        
      //===== Car Video Layout Click Listener ===== START
        mCarVideoLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Switching here empties both the video and car video lists, so selection state
                // and paging on either tab start over from the first page.
                if (mAlbumConfirmLinearLayout.getVisibility() == View.GONE && albumStatus != 3)
                {
                    mNoRecord.setVisibility(View.GONE);
                    mCarVideoListView.setVisibility(View.VISIBLE);
                    
                    mVideoList.clear();
                    mCarVideoList.clear();
                    mCarVideoAdapter.notifyDataSetChanged();
    
                    // The footer may have been removed when a list reached its end. Re-adding it
                    // restores the one-footer count that the scroll listener relies on to request
                    // more pages.
                    if (mCarVideoListView.getFooterViewsCount() == 0)
                    {
                        mCarVideoListView.addFooterView(viewCarVideoFooter);
                        Log.e("ModaLog", "AlbumActivity GetTotalFileNumber CarVideoListView.addFooterView!");                   
                    }
                    // Reset together with the list so the file count is fetched again for the new
                    // tab.
                    getTotalFileCnt = 0;
   
                    albumStatus = 3;
                    
                    mCarVideoListView.setSelection(0);
                    setCarVideoView();
                    Log.i("ModaLog", "AlbumActivity setCarVideoView !!! ");
                }
            }
        });
 
       //===== Video Layout Click Listener ===== START
        mVideoLinearLayout.setOnClickListener(new View.OnClickListener()
        {    
            public void onClick(View v)
            {    
                // Mirrors the car video tab: both shared lists are cleared and the footer is
                // restored before the tab is shown.
                if (mAlbumConfirmLinearLayout.getVisibility() == View.GONE && albumStatus != 1)
                {
                    mNoRecord.setVisibility(View.GONE);
                    mVideoListView.setVisibility(View.VISIBLE);
                    
                    mVideoList.clear();
                    mCarVideoList.clear();
                    mVideoAdapter.notifyDataSetChanged();
    
                    if (mVideoListView.getFooterViewsCount() == 0)
                    {
                        mVideoListView.addFooterView(viewVideoFooter);
                        Log.e("ModaLog", "AlbumActivity mVideoLinearLayout VideoListView.addFooterView!");                   
                    }
                    getTotalFileCnt = 0;
    
                    albumStatus = 1;
                    
                    mVideoListView.setSelection(0);
                    setVideoView();
                    Log.i("ModaLog", "AlbumActivity setVideoView !!! ");
                }
            }
        });
        
      //===== Photo Layout Click Listener ===== START
        mPhotoLinearLayout.setOnClickListener(new View.OnClickListener()
        {       
            public void onClick(View v)
            {
                // Unlike the video tabs, the photo tab switch does not check the confirm bar, and
                // it keeps its already loaded list.
                if (albumStatus != 2)
                {        
                    albumStatus = 2;    
                    
                    mPhotoListView.setSelection(0);
                    setPhotoView();    
                }
            }
        });
        
      //===== Save Layout Click Listener ===== START
        mSaveLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {    
                Log.d("ModaLog", "mSaveLinearLayout albumStatus:"+albumStatus);
                // The save and delete actions only act on status 1 and 3. On the photo or
                // emergency tabs, save does nothing beyond changing the bar layout.
                showSaveSelectLayout();
               
                // In select-all mode the count handed on is totalVideo or totalCarVideo rather
                // than the number of checked items, and no empty-selection toast is shown.
                if(mSmartphoneApplication.getAlbumSelectAllFlag())
                {  
                    if(albumStatus == 1) 
                    { 
                        long videoTotalFileSize = 0;   
                        int downloadVideoFiles = 0;
                        
                        if(mVideDownLoadList != null)
                        {
                            mVideDownLoadList = null;
                        }
                        // A fresh list on every press, so the download list holds only the items
                        // checked at this moment.
                        mVideDownLoadList = new ArrayList<Video>();
                        mVideDownLoadList.clear();
                        
                        for(int i=0;i<mVideoList.size();i++)
                        {
                            if(mVideoList.get(i).getVideoChecked())
                            {
                                mVideDownLoadList.add(mVideoList.get(i));
                                downloadVideoFiles++;
                                // Each size string must parse as an int, or Integer.parseInt
                                // throws NumberFormatException. The running sum is a long so many
                                // large files cannot overflow it. For example, sizes "1500000000"
                                // and "1000000000" sum to 2500000000.
                                videoTotalFileSize = videoTotalFileSize + Integer.parseInt(mVideoList.get(i).getSize());
                            }
                        }
                        
                        Log.d("ModaLog", "mSaveLinearLayout totalVideo:"+totalVideo+",videoTotalFileSize:"+videoTotalFileSize);
                        downLoadSelectionFiles(videoTotalFileSize, totalVideo);
                    }
                    else if(albumStatus == 3) 
                    { 
                        long videoTotalFileSize = 0; 
                        int downloadCarVideoFiles = 0;
                        
                        if(mCarVideoDownLoadList != null)
                        {
                            mCarVideoDownLoadList = null;
                        }
                        mCarVideoDownLoadList = new ArrayList<Video>();
                        mCarVideoDownLoadList.clear();
                        
                        for(int i=0;i<mCarVideoList.size();i++)
                        {
                            if(mCarVideoList.get(i).getVideoChecked())
                            {
                                mCarVideoDownLoadList.add(mCarVideoList.get(i));
                                downloadCarVideoFiles++;
                                // Same int parse rule as the video tab, summed into a long.
                                videoTotalFileSize = videoTotalFileSize + Integer.parseInt(mCarVideoList.get(i).getSize());
                            }
                        }
                        
                        Log.d("ModaLog", "mSaveLinearLayout totalCarVideo:"+totalCarVideo+",videoTotalFileSize:"+videoTotalFileSize);
                        downLoadSelectionFiles(videoTotalFileSize, totalCarVideo);
                    }                    
                }// end case 1: select All.
                else
                {
                    if(albumStatus == 1)
                    {
                        long videoTotalFileSize = 0; 
                        int downloadVideoFiles = 0;
                        
                        if(mVideDownLoadList != null)
                        {
                            mVideDownLoadList = null;
                        }
                        mVideDownLoadList = new ArrayList<Video>();
                        mVideDownLoadList.clear();
                        
                        for(int i=0;i<mVideoList.size();i++)
                		{
                			if(mVideoList.get(i).getVideoChecked())
                			{
                			    mVideDownLoadList.add(mVideoList.get(i));                                
                                downloadVideoFiles++;
                                videoTotalFileSize = videoTotalFileSize + Integer.parseInt(mVideoList.get(i).getSize());
                			}
                		}
                        // Only reached outside select-all. When nothing is checked, a toast is
                        // shown and no download starts.
                        if(downloadVideoFiles==0)
                        {
                            MyToast.makeText(getApplicationContext(), "No Selected Files!!", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Log.d("ModaLog", "mSaveLinearLayout downloadVideoFiles:" + downloadVideoFiles + ",videoTotalFileSize:" + videoTotalFileSize +
                                    ",mVideDownLoadList.size():" + mVideDownLoadList.size());
                            downLoadSelectionFiles(videoTotalFileSize, downloadVideoFiles);    
                        }                        
                    }
                    else if (albumStatus == 3)
                    {
                        long videoTotalFileSize = 0; 
                        int downloadCarVideoFiles = 0;
                        
                        if(mCarVideoDownLoadList != null)
                        {
                            mCarVideoDownLoadList = null;
                        }
                        mCarVideoDownLoadList = new ArrayList<Video>();
                        mCarVideoDownLoadList.clear();
                        
                        for(int i=0;i<mCarVideoList.size();i++)
                        {
                            if(mCarVideoList.get(i).getVideoChecked())
                            {
                                mCarVideoDownLoadList.add(mCarVideoList.get(i));                                
                                downloadCarVideoFiles++;
                                videoTotalFileSize = videoTotalFileSize + Integer.parseInt(mCarVideoList.get(i).getSize());
                            }
                        }
                        if(downloadCarVideoFiles==0)
                        {
                            MyToast.makeText(getApplicationContext(), "No Selected Files!!", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Log.d("ModaLog", "mSaveLinearLayout downloadCarVideoFiles:" + downloadCarVideoFiles + ",videoTotalFileSize:" + videoTotalFileSize + 
                                    ",mCarVideoDownLoadList.size():" + mCarVideoDownLoadList.size());
                            downLoadSelectionFiles(videoTotalFileSize, downloadCarVideoFiles);
                        }                        
                    }
                }// end case 2: case for not select all.
            }
        });

      //===== Delete Layout Click Listener ===== START
        mDeleteLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Log.d("ModaLog", "mDeleteLinearLayout "); 
         
                showDeleteSelectLayout();

                // The delete payload is one <File>uri</File> element per checked item,
                // concatenated with no wrapper. Two checked items give
                // "<File>a</File><File>b</File>".
                StringBuilder sb = new StringBuilder(); 
                        
                // Any other status leaves the builder empty, which leads to the "No Selected
                // Files!!" toast below.
                if( albumStatus == 1)
                {                         
                    if(mVideoDeleteList != null)
                    {
                        mVideoDeleteList = null;
                    }
                    mVideoDeleteList = new ArrayList<Video>();
                    mVideoDeleteList.clear();                         
                       
                    Log.d("ModaLog", "mDeleteLinearLayout mVideoList.size():" + mVideoList.size());
                        
                    for(int i=0;i<mVideoList.size();i++)
                    {
                        if(mVideoList.get(i).getVideoChecked())
                        {
                            mVideoDeleteList.add(mVideoList.get(i));
                            
                            Log.d("ModaLog", "mDeleteLinearLayout i:" + i +",getVideoChecked():" + mVideoList.get(i).getVideoChecked() +
                                    ", getUri():"+mVideoList.get(i).getUri());
                            sb.append("<File>").append(mVideoList.get(i).getUri()).append("</File>");
                        }
                    }                   
                }
                else if(albumStatus == 3)
                {                 
                    if(mCarVideoDeleteList != null)
                    {
                        mCarVideoDeleteList = null;
                    }
                    mCarVideoDeleteList = new ArrayList<Video>();
                    mCarVideoDeleteList.clear();
                                     
                    for(int i=0;i<mCarVideoList.size();i++)
                    {
                        if(mCarVideoList.get(i).getVideoChecked())
                        {
                            mCarVideoDeleteList.add(mCarVideoList.get(i));
                            sb.append("<File>").append(mCarVideoList.get(i).getUri()).append("</File>");
                        }
                    } 
                }

                String strXML = sb.toString();
                Log.d("ModaLog", "mDeleteLinearLayout strXML.length():"+strXML.length()+",strXML:"+strXML);     
                // A single log entry is truncated at about this length, so longer payloads are
                // also passed to appendLog.
                if(strXML.length() > 4000)
                    appendLog(strXML);              
                // An empty string means no item was checked on the current tab.
                if(!strXML.equals(""))
                {
                    deleteSelectFileDilog(strXML); 
                }
                else
                {                        
                    MyToast.makeText(getApplicationContext(), "No Selected Files!!", Toast.LENGTH_SHORT).show();                        
                }                   
            }
        });

      //===== DeSelect All Layout Click Listener ===== START
        mDeSelectAllLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {    
                Log.d("ModaLog", "mDeSelectAllLinearLayout mVideoList.size():"+mVideoList.size()+",mVideoAdapter.getCount():"+mVideoAdapter.getCount());
                showDisSelectAllLayout(); 
                // The select-all flag is cleared before the items are unchecked, so a following
                // save goes through the checked-items path.
                mSmartphoneApplication.setAlbumSelectAllFlag(false);
                if(albumStatus == 1)
                {
                    Log.d("ModaLog", "mDeSelectAllLinearLayout mVideoList:" + String.valueOf(mVideoList) +",mVideoList.size():" + mVideoList.size());
                    // Clears the flag on each Video object as well as in the adapter, because the
                    // save and delete loops read getVideoChecked() from these same list objects.
                    for(int i=0;i<mVideoList.size();i++)
                    {                     
                        Log.d("ModaLog", "mDeSelectAllLinearLayout i:" +i+",mVideoList.getVideoChecked():"+mVideoList.get(i).getVideoChecked());
                        mVideoList.get(i).setVideoChecked(false);
                    }
                    mVideoAdapter.disSelectAll();                
                }
                else if(albumStatus == 3)
                {    
                    Log.d("ModaLog", "mDeSelectAllLinearLayout:" + String.valueOf(mCarVideoList) +",mCarVideoList.size():" + mCarVideoList.size());
                    for(int i=0;i<mCarVideoList.size();i++)
                    {  
                        Log.d("ModaLog", "mDeSelectAllLinearLayout i:" +i+",mCarVideoList.getVideoChecked():"+mCarVideoList.get(i).getVideoChecked());
                        mCarVideoList.get(i).setVideoChecked(false);
                    }
                    mCarVideoAdapter.disSelectAll();                   
                }
            }
        });

      //===== Select All Layout Click Listener ===== START
        mSelectAllLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Log.d("ModaLog", "mSelectAllLinearLayout mVideoList.size():"+mVideoList.size()+",mVideoAdapter.getCount():"+mVideoAdapter.getCount());
                showSelectAllLayout(); 
               // Set before the full list is requested. The save handler reads this flag to choose
               // the select-all path.
               mSmartphoneApplication.setAlbumSelectAllFlag(true);

                if(albumStatus == 1)
                {
                    // Select-all asks for the whole total, not just the pages loaded so far.
                    getAllVideoList(totalVideo);            
                }
                else if(albumStatus == 3)
                {
                    getAllVideoList(totalCarVideo);
                }
            }
        });
        
      //===== Back Layout Click Listener ===== START
        mBackLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Log.d("ModaLog", "mBackLinearLayout mVideoList.size():"+mVideoList.size()+",mVideoAdapter.getCount():"+mVideoAdapter.getCount());
                showBackAndCancelSelectLayout(); 
                // Leaving selection mode drops select-all and unchecks every item, the same as
                // deselect-all.
                mSmartphoneApplication.setAlbumSelectAllFlag(false);
                if(albumStatus == 1)
                {
                    for(int i=0;i<mVideoList.size();i++)
                    {             
                        Log.d("ModaLog", "mBackLinearLayout i:" +i+",mVideoList.getVideoChecked():"+mVideoList.get(i).getVideoChecked());
                        mVideoList.get(i).setVideoChecked(false);
                    }
                    mVideoAdapter.disSelectAll();
                }
                else if(albumStatus == 3)
                {
                    for(int i=0;i<mCarVideoList.size();i++)
                    {
                        Log.d("ModaLog", "mBackLinearLayout i:" +i+",mCarVideoList.getVideoChecked():"+mCarVideoList.get(i).getVideoChecked());
                        mCarVideoList.get(i).setVideoChecked(false);
                    }
                    mCarVideoAdapter.disSelectAll();
                }
                
            }
        });
        
        //===== Car Emergency Video List View Click Listener ===== START
        mCarEmergencyVideoListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The footer row is also clickable, and its position has no entry in the list.
                if (view != viewCarEmergencyVideoFooter)
                {
                    clickCarEmergencyVideoItem(position);
                }
            }
        });
        
        //===== Car Emergency Video List View Scroll Listener ===== START
        mCarEmergencyVideoListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // ListView.getCount() includes header and footer rows. With no header and one
                // footer, this equality holds only while the footer is attached. Removing the
                // footer therefore stops paging. Loading also stops once the adapter holds the
                // reported total.
                if (mCarEmergencyVideoAdapter.getCount() == view.getCount() - 1
                        && !isLoadCarEmergencyVideoData
                        && mCarEmergencyVideoAdapter.getCount() != mCarEmergencyVideoTotal)
                {
                    if (canLoadCarEmergencyVideoImage)
                    {
                        // Page bounds are 1-based, and each request spans loadData + 1 positions.
                        // With 10 items loaded and loadData 5, start is 11 and end is 16.
                        mCarEmergencyVideoStart = mCarEmergencyVideoList.size() + 1;
                        mCarEmergencyVideoEnd = mCarEmergencyVideoList.size() + loadData + 1;
                        // Set before the task starts, so later scroll events skip the request
                        // while this flag stays true.
                        isLoadCarEmergencyVideoData = true;
                        mAlbumCarEmergencyVideoTask = new GetCarEmergencyVideoList(AlbumActivity.this, mCarEmergencyVideoStart,
                                mCarEmergencyVideoEnd);
                        mAlbumCarEmergencyVideoTask.execute();
                    }
                    else
                    {
                        // Loading is not allowed yet. The scroll is recorded in this flag instead
                        // of issuing a request.
                        isScrollCarEmergencyVideo = true;
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });
        
        //===== Car Video List View Click Listener ===== START
        mCarVideoListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {   
                if(view != viewCarVideoFooter)
                {                        
                    // The new list holds the same Video objects, not copies. Nulling bitmaps below
                    // also clears them on the items this tab's adapter shows.
                    mCarVideoListTemp = new ArrayList<Video>();
                    for(Video tempList:mCarVideoList)
                    {
                        mCarVideoListTemp.add(tempList);
                    }
                
                    // Bitmaps are dropped so the list stored on the application holds no image
                    // data.
                    for (int i = 0; i < mCarVideoListTemp.size(); i++)
                    {
                        mCarVideoListTemp.get(i).setBitmap(null);
                    }
                    
                    mSmartphoneApplication.setCurrentCarVideoList(mCarVideoListTemp);                        
                    Log.d("ModaLog", "AlbumActivity mVideoListView getCurrentCarVideoList:" + mSmartphoneApplication.getCurrentCarVideoList());

                    mSmartphoneApplication.setGo2PlaybackActivity(true);
                    Intent it = new Intent();
                    it.setClass(AlbumActivity.this, VideoActivity.class);
                    // Positions map directly to list indexes because no header is added. The
                    // footer was excluded above.
                    it.putExtra("Url", mCarVideoList.get(position).getUri());
                    AlbumActivity.this.startActivity(it);
                }
            }
        });
        
        //===== Car Video List View Scroll Listener ===== START
        mCarVideoListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {    
                // Same paging gate as the emergency tab: one attached footer, no request in
                // flight, and fewer items than mCarVideoTotal.
                if (mCarVideoAdapter.getCount() == view.getCount() - 1 && !isLoadCarVideoData
                        && mCarVideoAdapter.getCount() != mCarVideoTotal)
                {
                    if (canLoadCarVideoImage)
                    {
                        // For example, 5 loaded items give start 6 and end 11.
                        mCarVideoStart = mCarVideoList.size() + 1;
                        mCarVideoEnd = mCarVideoList.size() + loadData + 1;
                        isLoadCarVideoData = true;
                        
                        Log.d("ModaLog", "AlbumActivity GetCarVideoList mCarVideoListView OnScroll mCarVideoStart:"+mCarVideoStart+",mCarVideoEnd:"+mCarVideoEnd);
                        mAlbumCarVideoTask = new GetCarVideoList(AlbumActivity.this, mCarVideoStart, mCarVideoEnd);
                        mAlbumCarVideoTask.execute();
                    }
                    else
                    {
                        isScrollCarVideo = true;
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });

      //===== Video List View Click Listener ===== START
        mVideoListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {   
                if(view != viewVideoFooter)
                {                    
                    // The playback list is only stored for the device video tab. The URL below is
                    // taken from mVideoList either way.
                    if( albumStatus == 1)
                    {                        
                        mVideoListTemp = new ArrayList<Video>();
                        for(Video tempList:mVideoList)
                        {
                            mVideoListTemp.add(tempList);
                        }
                    
                        for (int i = 0; i < mVideoListTemp.size(); i++)
                        {
                            mVideoListTemp.get(i).setBitmap(null);
                        }
                        
                        mSmartphoneApplication.setCurrentVideoList(mVideoListTemp);                        
                        Log.d("ModaLog", "AlbumActivity mVideoListView getCurrentVideoList:" + mSmartphoneApplication.getCurrentVideoList());
                    }

                    mSmartphoneApplication.setGo2PlaybackActivity(true);
                    Intent it = new Intent();
                    it.setClass(AlbumActivity.this, VideoActivity.class);
                    it.putExtra("Url", mVideoList.get(position).getUri());
                    AlbumActivity.this.startActivity(it);
                }
            }
        });
        
        //===== Video List View Scroll Listener ===== START
        mVideoListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {               
                Log.d("ModaLog", "AlbumActivity mVideoListView OnScroll mVideoAdapter.getCount():"+mVideoAdapter.getCount()+",isLoadVideoData:"+isLoadVideoData+
                		",canLoadVideoImage:"+canLoadVideoImage);
                Log.i("ModaLog", "AlbumActivity mVideoListView OnScroll mVideoTotal:"+mVideoTotal);
                
                // Same paging gate: the footer is attached, no request is in flight, and not every
                // item has been loaded.
                if (mVideoAdapter.getCount() == view.getCount() - 1 && !isLoadVideoData
                        && mVideoAdapter.getCount() != mVideoTotal)
                {
                    if (canLoadVideoImage)
                    {
                        // 1-based bounds spanning loadData + 1 positions. An empty list gives
                        // start 1 and end 6.
                        mVideoStart = mVideoList.size() + 1;
                        mVideoEnd = mVideoList.size() + loadData + 1;
           
                        
                        Log.d("ModaLog", "AlbumActivity mVideoListView OnScroll mVideoStart:"+mVideoStart+",mVideoEnd:"+mVideoEnd);
                        // Guards against a second overlapping request while this flag stays true.
                        isLoadVideoData = true;
                        mAlbumVideoTask = new GetVideoList(AlbumActivity.this, mVideoStart, mVideoEnd);
                        mAlbumVideoTask.execute();
                    }
                    else
                    {
                        // Records that the end was reached while loading was not allowed.
                        isScrollVideo = true;
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }
        });

      //===== Photo List View Click Listener ===== START
        mPhotoListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (view != viewPhotoFooter)
                {
                    clickPhotoItem(position);
                }
            }
        });
        
      //===== Photo List View Scroll Listener ===== START
        mPhotoListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {                
                // Same footer-based paging gate, checked against mPhotoTotal.
                if (mPhotoAdapter.getCount() == view.getCount() - 1 && !isLoadPhotoData
                        && mPhotoAdapter.getCount() != mPhotoTotal)
                {
                    if (canLoadPhotoImage)
                    {
                       
                        // Same arithmetic as the video tabs. With 20 photos loaded, start is 21
                        // and end is 26.
                        mPhotoStart = mPhotoList.size() + 1;
                        mPhotoEnd = mPhotoList.size() + loadData + 1;

                        isLoadPhotoData = true;
                        mAlbumPhotoTask = new GetPhotoList(AlbumActivity.this, mPhotoStart, mPhotoEnd);
                        mAlbumPhotoTask.execute();
                    }
                    else
                    {
                        isScrollPhoto = true;
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }

        });
    }

    /**
     * Looks up every view from page_album. It must run after setContentView, or findViewById
     * returns null.
     */
    private void initialization()
    {
        mCarEmergencyVideoLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_CarEmergencyVideo_Layout);
        mCarVideoLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_CarVideo_Layout);
        mVideoLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_Video_Layout);
        mPhotoLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_Photo_Layout);
        mAlbumConfirmLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_Confirm_Layout);
        mSaveLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_Save_Layout);
        mDeleteLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_Delete_Layout);
        mSelectAllLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_SelectAll_Layout);
        mDeSelectAllLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_DeSelectAll_Layout);
        mBackLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_Back_Layout);
        
        mSelectAllFileImage = (ImageView) findViewById(R.id.PageAlbum_SelectAll_Image);
        mDisSelectAllFileImage = (ImageView) findViewById(R.id.PageAlbum_DeSelectAll_Image);
        mSaveFileImage = (ImageView) findViewById(R.id.PageAlbum_SaveVideo_Image);
        mDeleteFileImage = (ImageView) findViewById(R.id.PageAlbum_Delete_Image);
        mBackImage = (ImageView) findViewById(R.id.PageAlbum_Back_Image);
        mCarEmergencyVideoImage = (ImageView) findViewById(R.id.PageAlbum_CarEmergencyVideo_Image);
        mCarVideoImage = (ImageView) findViewById(R.id.PageAlbum_CarVideo_Image);
        mVideoImage = (ImageView) findViewById(R.id.PageAlbum_Video_Image);
        mPhotoImage = (ImageView) findViewById(R.id.PageAlbum_Photo_Image);
        
        mCarEmergencyVideoText = (TextView) findViewById(R.id.PageAlbum_CarEmergencyVideo_Text);
        mCarVideoText = (TextView) findViewById(R.id.PageAlbum_CarVideo_Text);
        mVideoText = (TextView) findViewById(R.id.PageAlbum_Video_Text);
        mPhotoText = (TextView) findViewById(R.id.PageAlbum_Photo_Text);        
        
        mCarEmergencyVideoListView = (ListView) findViewById(R.id.PageAlbum_CarEmergencyVideo_ListView);
        mCarVideoListView = (ListView) findViewById(R.id.PageAlbum_CarVideo_ListView);
        mVideoListView = (ListView) findViewById(R.id.PageAlbum_Video_ListView);
        mPhotoListView = (ListView) findViewById(R.id.PageAlbum_Photo_ListView);      
        mNoRecord = (TextView) findViewById(R.id.PageAlibum_NoRecord);
        
        // A zero cache color hint keeps the list background visible while scrolling instead of a
        // solid fill.
        mCarEmergencyVideoListView.setCacheColorHint(0); 
        mCarVideoListView.setCacheColorHint(0);
        mVideoListView.setCacheColorHint(0);
        mPhotoListView.setCacheColorHint(0);
           
        // Each list gets its own inflated footer because a view can have only one parent. Footers
        // are added here, before setAdapter in initAdapters, because older Android versions reject
        // addFooterView after an adapter is set.
        viewCarEmergencyVideoFooter = View. inflate(this, R.layout.item_footer, null);
        viewCarVideoFooter = View. inflate(this, R.layout.item_footer, null);
        viewVideoFooter = View. inflate(this, R.layout.item_footer, null);
        viewPhotoFooter = View. inflate(this, R.layout.item_footer, null); 
        
        /** to add footer view in list. */
        mCarEmergencyVideoListView.addFooterView(viewCarEmergencyVideoFooter);
        mCarVideoListView.addFooterView(viewCarVideoFooter);
        mVideoListView.addFooterView(viewVideoFooter);
        mPhotoListView.addFooterView(viewPhotoFooter);
    }
    
    /**
     * Resets state on every setUpView. The lists are static, so each call replaces any lists left
     * by an earlier instance.
     */
    private void initMemberVariables()
    {
        // The screen always opens on the device video tab, even though albumStatus is static.
        albumStatus = 1;
        isLoadCarEmergencyVideoData = false;
        isLoadCarVideoData = false;
        isLoadVideoData = false;
        isLoadPhotoData = false;
        isPhotoChange = false;
        isVideoChange = false;
        isCarVideoChange = false;
        isCarEmergencyVideoChange = false;
        isFirst = true;
        isLodingVideo = true;
        isLodingCarVideo = true;
        isLodingCarEmergencyVideo = true;
        
        // These list objects are the ones the adapters wrap. Later code only clears or fills them,
        // so the adapters stay attached. Assigning a new list would detach it from its adapter.
        mVideoList = new ArrayList<Video>();
        mCarEmergencyVideoList = new ArrayList<Video>();
        mCarVideoList = new ArrayList<Video>();
        mPhotoList = new ArrayList<Photo>();
        mRefreshCarEmergencyVideoList = new ArrayList<Video>();
        mRefreshCarVideoList = new ArrayList<Video>();
        mRefreshVideoList = new ArrayList<Video>();
        mRefrashPhotoList = new ArrayList<Photo>();
    }
    
    /**
     * Must run after initMemberVariables, because each adapter holds the list instance that exists
     * at this point.
     */
    private void initAdapters()
    {
        mCarEmergencyVideoAdapter = new VideoAdapter(this, mCarEmergencyVideoList, mAlbumConfirmLinearLayout, mDeSelectAllLinearLayout);
        mCarVideoAdapter = new VideoAdapter(this, mCarVideoList, mAlbumConfirmLinearLayout, mDeSelectAllLinearLayout);
        mVideoAdapter = new VideoAdapter(this, mVideoList, mAlbumConfirmLinearLayout, mDeSelectAllLinearLayout);
        mPhotoAdapter = new PhotoAdapter(this, mPhotoList);
                   
        mCarEmergencyVideoListView.setAdapter(mCarEmergencyVideoAdapter);    
        mCarVideoListView.setAdapter(mCarVideoAdapter);
        mVideoListView.setAdapter(mVideoAdapter);
        mPhotoListView.setAdapter(mPhotoAdapter);
    }
}
