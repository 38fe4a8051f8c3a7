/*
 * Builds one list row per Wi-Fi access point, showing its SSID, a signal-strength icon from the
 * RSSI, a state label and colour, and either a photo thumbnail or a type icon. The thumbnail comes
 * from a JPEG in the folder passed to the second constructor, named after the SSID. It is decoded
 * at reduced resolution by readBitmap, which relies on computeSampleSize and
 * computeInitialSampleSize. getView records on each CameraAP whether a thumbnail was shown. The
 * list is shared by reference with the caller, and setCameraAPList swaps it.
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
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.item.ItemRowCameraAPList;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraAP;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraAPAdapter extends BaseAdapter {
	private List<CameraAP> mCameraAPList = new ArrayList<CameraAP>();
	private SmartphoneApplication mSmartphoneApplication;
	private Activity mActivity;
	private ItemRowCameraAPList mItemRowCameraAPList;
	/**
	 * Index of the selected row, starting at -1 for none; only the setter changes it, and getView
	 * does not use it for drawing.
	 */
	private int selectIndex;
	private Camera c;
	private InputMethodManager imm;

	/**
	 * When true, SSID text uses the wizard text colour instead of the normal SSID colour.
	 */
	boolean bWizardStyle = false;

	/**
	 * bmp holds the last decoded photo and scaledBitmap the last thumbnail; both are overwritten
	 * on each getView that finds a photo.
	 */
	private Bitmap last_bmp;
	Bitmap scaledBitmap;
	private Bitmap bmp;
	/**
	 * Height divided by width of the last decoded photo, used to keep the thumbnail's aspect
	 * ratio.
	 */
	private double bmpRatioInverse;
	private double bmpRatio;

	/**
	 * Prefix joined directly to the SSID and ".JPG", so it needs its trailing separator included.
	 */
	private String mfolderPath;
	public CameraAPAdapter(SmartphoneApplication smartphoneApplication,
			Activity activity, List<CameraAP> cameraAPList) {
		mSmartphoneApplication = smartphoneApplication;
		mActivity = activity;
		mCameraAPList = cameraAPList;
		selectIndex = -1;
		imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	/**
	 * Same as the first constructor, plus the photo folder and the wizard colour style.
	 */
	public CameraAPAdapter(SmartphoneApplication smartphoneApplication,
			Activity activity, List<CameraAP> cameraAPList, String folderPath, boolean bWizard) {
		mSmartphoneApplication = smartphoneApplication;
		mActivity = activity;
		mCameraAPList = cameraAPList;
		selectIndex = -1;
		mfolderPath = folderPath;
		imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		bWizardStyle = bWizard;
	}	

	public int getCount() {
		return mCameraAPList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Reuses the recycled row when one is given and fills every field again, so no value from a
	 * previous position stays visible.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mItemRowCameraAPList = new ItemRowCameraAPList(mActivity);
		} else {
			mItemRowCameraAPList = (ItemRowCameraAPList) convertView;
		}

		CameraAP c = mCameraAPList.get(position);
		
		int width;
		int height;

		if (c != null) {
			String cameraAPSsid = c.getSSID();
			
			mItemRowCameraAPList.setSSID(cameraAPSsid);
			
			int cameraAPRssi = c.getRssi();
			// Buckets are 10 dBm wide; for example, -80 is not below -84 but is below -74, so it
			// gets ico_signal_02, and -60 gets ico_signal_04.
			if(cameraAPRssi < -94){
				mItemRowCameraAPList.setRssiIamge(R.drawable.ico_signal_00);
			}else if(cameraAPRssi < -84){
				mItemRowCameraAPList.setRssiIamge(R.drawable.ico_signal_01);
			}else if(cameraAPRssi < -74){
				mItemRowCameraAPList.setRssiIamge(R.drawable.ico_signal_02);
			}else if(cameraAPRssi < -64){
				mItemRowCameraAPList.setRssiIamge(R.drawable.ico_signal_03);
			}else{
				mItemRowCameraAPList.setRssiIamge(R.drawable.ico_signal_04);
			}
			Constants.WIFI_AP_TYPE cameraAPType = c.getType();

			// A photo is used only if the file exists and also decodes; otherwise the row falls
			// back to the type icon.
			if (isSpecifiedJPEGExist(mCameraAPList.get(position).getSSID()) ) {
				// Thumbnail is scaled to the width of the default camera icon
				BitmapDrawable bd =(BitmapDrawable) mActivity.getResources().getDrawable(R.drawable.ico_ucam);
				// The default camera icon's pixel size sets the target thumbnail width.
				height = bd.getBitmap().getHeight();
				width = bd.getBitmap().getWidth();
				
				String photoPath = mfolderPath + mCameraAPList.get(position).getSSID() + ".JPG";
				bmp = readBitmap(photoPath);
				if( bmp != null )
					bmpRatioInverse = (double)bmp.getHeight() / (double)bmp.getWidth();
				if( bmp != null ){
					// For a 4000x3000 photo and a 96-pixel-wide icon, the ratio is 0.75, so the
					// thumbnail is 96x72.
					scaledBitmap = Bitmap.createScaledBitmap(bmp, width, (int)(width*bmpRatioInverse), true);					
					// Records on the model whether this row shows a photo thumbnail.
					mCameraAPList.get(position).setThumbBitmap(true);
					mItemRowCameraAPList.setTypeImageUseBitmap( scaledBitmap );								
				}else{
					// External access points get the generic AP icon, and every other type gets
					// the camera icon.
					if (cameraAPType == Constants.WIFI_AP_TYPE.EXTERNAL_AP) {
						mItemRowCameraAPList
						.setTypeImage(R.drawable.ico_ap);
					} else {
						mItemRowCameraAPList
						.setTypeImage(R.drawable.ico_ucam);
					}

					mCameraAPList.get(position).setThumbBitmap(false);
				}
			} else {
				mCameraAPList.get(position).setThumbBitmap(false);
				if (cameraAPType == Constants.WIFI_AP_TYPE.EXTERNAL_AP) {
					mItemRowCameraAPList
							.setTypeImage(R.drawable.ico_ap);
				} else {
					mItemRowCameraAPList
							.setTypeImage(R.drawable.ico_ucam);					
				}
			}

			int color;
			if(bWizardStyle)
				color = R.color.wizard_texet_textcolor;
			else
				color = R.color.cameraap_ssid_textcolor;
			
			Constants.WIFI_AP_STATE cameraAPState = c.getState();
			// The SSID colour is the same in every branch; only the state colour depends on the
			// connection state, with ap_available for any other state.
			if (cameraAPState == Constants.WIFI_AP_STATE.CONNECTED) {
				mItemRowCameraAPList.setSSIDColor(mActivity.getResources().getColor(color));
				mItemRowCameraAPList
						.setStateColor(mActivity.getResources().getColor(R.color.ap_connected));
			} else if (cameraAPState == Constants.WIFI_AP_STATE.DISCONNECTED) {
				mItemRowCameraAPList.setSSIDColor(mActivity.getResources().getColor(color));
				mItemRowCameraAPList
						.setStateColor(mActivity.getResources().getColor(R.color.ap_disconnected));
			} else if (cameraAPState == Constants.WIFI_AP_STATE.CONNECTING) {
				mItemRowCameraAPList.setSSIDColor(mActivity.getResources().getColor(color));
				mItemRowCameraAPList
						.setStateColor(mActivity.getResources().getColor(R.color.ap_connecting));
			} else if (cameraAPState == Constants.WIFI_AP_STATE.DISCONNECTING) {
				mItemRowCameraAPList.setSSIDColor(mActivity.getResources().getColor(color));
				mItemRowCameraAPList
						.setStateColor(mActivity.getResources().getColor(R.color.ap_disconnecting));
			} else {
				mItemRowCameraAPList.setSSIDColor(mActivity.getResources().getColor(color));
				mItemRowCameraAPList
						.setStateColor(mActivity.getResources().getColor(R.color.ap_available));
			}

			// The state label is the string resource supplied by the state enum.
			mItemRowCameraAPList.setState(mActivity.getString(cameraAPState
					.toStringID()));

			getSelectIndex();

		}
		return mItemRowCameraAPList;
	}

	public List<CameraAP> getCameraAPList() {
		return mCameraAPList;
	}

	public void setCameraAPList(List<CameraAP> cameraAPList) {
		mCameraAPList = cameraAPList;
	}

	public int getSelectIndex() {
		return selectIndex;
	}

	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}
	
	/**
	 * Builds the same path that getView later decodes, so both must stay in step.
	 */
	private boolean isSpecifiedJPEGExist(String strSSID){		
		String strFullPath = "";

		strFullPath = mfolderPath + strSSID + ".JPG";
		File myFile = new File(strFullPath);
		
		return myFile.exists();
	}	
	
    public Bitmap readBitmap(String img_file) {
        BitmapFactory.Options opt = new BitmapFactory.Options();

        //Calculate sample size
        opt.inJustDecodeBounds = true;//将这个属性设置为true告诉解析器对图片不进行解码，返回空
        // With inJustDecodeBounds set, this pass reads only the image size into outWidth and
        // outHeight, which the sample-size calculation needs.
        BitmapFactory.decodeFile(img_file, opt);

        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inPurgeable = true;

        opt.inInputShareable = true;
        // Caps the decoded image at roughly 16384 pixels, with no minimum side length.
        int scale = computeSampleSize(opt, -1, 16384);
        opt.inSampleSize = scale;

        opt.inJustDecodeBounds = false;//可以获取资源对象的全部数据了        
        // Second pass decodes the pixels at the chosen sample size; it returns null if the file
        // can't be decoded.
        Bitmap bmp = BitmapFactory.decodeFile(img_file, opt);
        if (bmp == null) {
            return null;
        } else {
            return bmp;
        }
    }
    
    /**
     * For a 4000x3000 image, the initial size is 28, which is above 8, so it rounds to (28+7)/8*8
     * = 32, and the decoded bitmap is about 125x94.
     */
    public static int computeSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);

        int roundedSize;
        // Sizes up to 8 round up to a power of two, so 3 becomes 4 and 5 becomes 8.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            // Larger sizes round up to a multiple of 8.
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }	
    
    /**
     * Returns the smallest sample size that keeps the pixel count within maxNumOfPixels, or one
     * from the minimum side length; -1 disables either limit.
     */
    public static int computeInitialSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
            double w = options.outWidth;
            double h = options.outHeight;
            // 4000x3000 against 16384 gives sqrt(732.4) = 27.06, which rounds up to 28.
            int lowerBound = (maxNumOfPixels == -1) ? 1 :
                    (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
            // With no side-length limit, the upper bound defaults to 128.
            int upperBound = (minSideLength == -1) ? 128 :
                    (int) Math.min(Math.floor(w / minSideLength),
                    Math.floor(h / minSideLength));
            if (upperBound < lowerBound) {
                // return the larger one when there is no overlapping zone.
                return lowerBound;
            }

            // With only the pixel limit set, as readBitmap does, the lower bound is returned.
            if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
                return 1;
            } else if (minSideLength == -1) {
                return lowerBound;
            } else {
                return upperBound;
            }

    }    
    
}
