/*
 * Builds the list rows for cloud cameras: each row shows the camera name and a localized status,
 * and an ADD entry shows an add label and icon with no status and no edit button. For other
 * cameras the row icon is a thumbnail decoded from "<folder><name>.JPG" when that file exists,
 * scaled to the width of the default camera icon. Otherwise the row shows the default icon.
 * readBitmap decodes in two passes, using computeSampleSize to keep the decoded image near 128*128
 * pixels. The edit button passes the row position to toCloudSetupHandle on whichever of three
 * activity types hosts the adapter, and replaceCloudCameraList swaps the rows in on the UI thread.
 */
package com.Jalvotro.smartphone.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.GalsaRio.smartphone.activity.wizard.CameraCloudNScanListActivityWizard;
import com.GalsaRio.smartphone.activity.wizard.ScanApListActivityWizard;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.item.ItemRowCloudCameraList;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CloudCamera;
import com.Jalvotro.smartphone.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CloudCameraAdapter extends BaseAdapter {

	// 從外部導入的資料

	private SmartphoneApplication mSmartphoneApplication;
	private Activity mActivity;
	private List<CloudCamera> mCloudCameraList = new ArrayList<CloudCamera>();
	private InputMethodManager imm;
	private int selectIndex;

	// View 相關

	private ItemRowCloudCameraList mItemRowCloudCameraList;

	// Camera 相關

	private Camera c;

	// 圖片相關
	private Bitmap bmp;
	/**
	 * Height divided by width of the last decoded thumbnail, so scaling keeps the aspect ratio:
	 * 160x120 gives 0.75, and a 96-pixel-wide icon then yields a 96x72 thumbnail.
	 */
	private double bmpRatioInverse;
	private double bmpRatio;
	private Bitmap last_bmp;
	/**
	 * Concatenated directly with the camera name and ".JPG", so it must end with a path separator;
	 * only the four-argument constructor sets it.
	 */
	private String mfolderPath;

	public CloudCameraAdapter(SmartphoneApplication SmartphoneApplication,
			Activity a, List<CloudCamera> cloudCameraList) {
		mSmartphoneApplication = SmartphoneApplication;
		mActivity = a;
		// The caller's list is kept by reference, so replaceCloudCameraList's clear and addAll
		// change that same list object.
		mCloudCameraList = cloudCameraList;
		selectIndex = -1;
		imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public CloudCameraAdapter(SmartphoneApplication SmartphoneApplication,
			Activity a, List<CloudCamera> cloudCameraList,String folderPath) {
		mSmartphoneApplication = SmartphoneApplication;
		mActivity = a;
		mCloudCameraList = cloudCameraList;
		mfolderPath= folderPath;
		selectIndex = -1;
		imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public int getCount() {
		return mCloudCameraList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The row view doubles as its own holder; the field is reassigned on every call, so it
		// only refers to the row being built right now.
		if (convertView == null) {
			mItemRowCloudCameraList = new ItemRowCloudCameraList(mActivity);
		} else {
			mItemRowCloudCameraList = (ItemRowCloudCameraList) convertView;
		}

		CloudCamera cloudCamera = mCloudCameraList.get(position);
		if (cloudCamera != null) {
			String name = cloudCamera.getName();
			Constants.CLOUD_CAMERA_STATUS state = cloudCamera.getStatus();

			// An ADD entry takes its label from the status string resource instead of the camera
			// name and hides the status text.
			if (state == Constants.CLOUD_CAMERA_STATUS.ADD) {
				mItemRowCloudCameraList.setName(mActivity.getResources()
						.getString(state.toStringID()));
				mItemRowCloudCameraList.getmState().setVisibility(View.GONE);
			} else {
				mItemRowCloudCameraList.setName(name);
				mItemRowCloudCameraList.setState(mActivity.getResources()
						.getString(state.toStringID()));
				mItemRowCloudCameraList.getmState().setVisibility(
						View.VISIBLE);
			}

			// Every branch sets the same color resource, so a status-specific color only needs its
			// own branch changed.
			if (state == Constants.CLOUD_CAMERA_STATUS.ONLINE) {
				mItemRowCloudCameraList.setStateColor(mActivity
						.getResources()
						.getColor(R.color.cloud_camera_state_color));

				
			} else if (state == Constants.CLOUD_CAMERA_STATUS.OFFLINE) {
				mItemRowCloudCameraList.setStateColor(mActivity
						.getResources()
						.getColor(R.color.cloud_camera_state_color));
				
			} else if (state == Constants.CLOUD_CAMERA_STATUS.UNKNOWN) {
				mItemRowCloudCameraList.setStateColor(mActivity
						.getResources()
						.getColor(R.color.cloud_camera_state_color));
			} else if (state == Constants.CLOUD_CAMERA_STATUS.SEARCHING) {
				mItemRowCloudCameraList.setStateColor(mActivity
						.getResources()
						.getColor(R.color.cloud_camera_state_color));
			} else if (state == Constants.CLOUD_CAMERA_STATUS.ADD) {
				mItemRowCloudCameraList.setStateColor(mActivity
						.getResources()
						.getColor(R.color.cloud_camera_state_color));
			}
			// Made visible before the type check because a recycled row may have been an ADD entry
			// that hid it.
			mItemRowCloudCameraList.getEditButton().setVisibility(
					View.VISIBLE);

			// 設定 Type 的 Image
			if (state == Constants.CLOUD_CAMERA_STATUS.ADD) {
				mItemRowCloudCameraList
						.setTypeImage(R.drawable.ico_add_camera);
				mItemRowCloudCameraList.getEditButton().setVisibility(
						View.INVISIBLE);
				
			} else {
				
				// A thumbnail is tried only when the JPEG for this camera's name exists in the
				// folder; otherwise the default icon is used.
				if(isSpecifiedJPEGExist(mCloudCameraList.get(position).getName())){
					   BitmapDrawable bd = (BitmapDrawable) mActivity.getResources().getDrawable(R.drawable.ico_ucam);
					   bd.getBitmap().getHeight();
					   // The default icon's bitmap width is the target width, so thumbnails line
					   // up with the plain icons.
					   int w=bd.getBitmap().getWidth();
					   Bitmap bm;
					   
					   String fullpath=mfolderPath+mCloudCameraList.get(position).getName()+".JPG";
					   
					   bmp=readBitmap(fullpath);
				       
				       if (bmp!=null){
				    	   bmpRatioInverse=(double)bmp.getHeight()/(double)bmp.getWidth();
				    	   bm = Bitmap.createScaledBitmap(bmp, w, (int)(w*bmpRatioInverse), true);
				    	   // Records on the camera whether its row shows a real thumbnail or fell
				    	   // back to the default icon.
				    	   mCloudCameraList.get(position).setThumbBitmap(true);
				    	   mItemRowCloudCameraList.setTypeImageUseBitmap(bm);
				       }else{				    	   
				    	   mCloudCameraList.get(position).setThumbBitmap(false);
				    	   mItemRowCloudCameraList.setTypeImage(R.drawable.ico_ucam);
				       }
				}else{
					mItemRowCloudCameraList.setTypeImage(R.drawable.ico_ucam);
				}				
			}
			
			getSelectIndex();
			
		}

		// Set again on every call, since a recycled row may now stand for another position.
		// mActivity is the camera list or one of the two wizard pages that list cloud cameras.
		mItemRowCloudCameraList.getEditButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mActivity instanceof CameraCloudNScanListActivityWizard)
							((CameraCloudNScanListActivityWizard) mActivity).toCloudSetupHandle(position);
						else if (mActivity instanceof ScanApListActivityWizard)
							((ScanApListActivityWizard) mActivity).toCloudSetupHandle(position);
						else
						((CameraCloudNScanListActivity) mActivity)
								.toCloudSetupHandle(position);
					}
				});

		return mItemRowCloudCameraList;
	}

	// Camera 相關

	public List<CloudCamera> getCloudCameraList() {
		return mCloudCameraList;
	}

	public void setCloudCameraList(List<CloudCamera> cloudCameraList) {
		mCloudCameraList = cloudCameraList;
	}

	/** Replaces the shown cameras with list on the UI thread, so a worker thread can load them. */
	public void replaceCloudCameraList(final List<CloudCamera> list) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The existing list object is cleared and refilled rather than replaced, and
				// notifyDataSetChanged then redraws the rows on the same thread.
				mCloudCameraList.clear();
				mCloudCameraList.addAll(list);
				notifyDataSetChanged();
			}
		});
	}

	public int getSelectIndex() {
		return selectIndex;
	}

	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}

	// 圖片相關
	private boolean isSpecifiedJPEGExist(String name) {
		String pictureName = mfolderPath+ name + ".JPG";
	    File myFile = new File(pictureName);
	    return myFile.exists(); 
	}
	
	public Bitmap readBitmap(String img_file)
    {
    	Bitmap bmp ;
    	BitmapFactory.Options opt = new BitmapFactory.Options();
    	// The first pass only reads the image size into outWidth and outHeight, which
    	// computeSampleSize needs before anything is allocated.
    	opt.inJustDecodeBounds = true ;
    	BitmapFactory.decodeFile(img_file,opt);
    	
    	opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// No side limit and a 16384-pixel cap: a 1280x720 file gives sqrt(921600/16384)=7.5,
		// rounded up to 8, so it decodes at 160x90.
		opt.inSampleSize = computeSampleSize(opt, -1, 128 * 128);
		opt.inJustDecodeBounds = false; 
		bmp = BitmapFactory.decodeFile(img_file,opt);
		// A missing or undecodable file yields null, and getView then falls back to the default
		// icon.
		if(bmp==null){
			Log.d("ModaLog","CameraAPAdapter bmp == null");
			return null;
		}
    	
		return bmp;
		
    }
	
	/**
	 * Initial sizes up to 8 are rounded up to a power of two (3 becomes 4), and larger ones up to
	 * a multiple of 8 (9 becomes 16, 20 becomes 24).
	 */
	public static int computeSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    public static int computeInitialSampleSize(BitmapFactory.Options options,
                                               int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;

        // lowerBound is the smallest factor that keeps the pixel count under the cap, and
        // upperBound is the largest that keeps both sides at least minSideLength, or 128 with no
        // side limit.
        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 :
                (int) Math.min(Math.floor(w / minSideLength),
                        Math.floor(h / minSideLength));

        // When the two constraints conflict, the pixel cap wins.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }
}
