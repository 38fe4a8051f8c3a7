/*
 * Builds one list row per Camera, showing its name and a logged-in or logged-out status view. The
 * row at the selected index gets the logged-in view, and every other row gets the logged-out view.
 * The selection starts at -1, so no row is selected until setSelectIndex is called, and a change
 * shows only once the rows are redrawn. A list of bitmaps is kept alongside the cameras and
 * exposed through its getter and setter.
 */
package com.Jalvotro.smartphone.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;

import com.GalsaRio.smartphone.SmartphoneApplication;
import com.Jalvotro.smartphone.item.ItemRowCameraList;
import com.Jalvotro.smartphone.pojo.Camera;

import java.util.ArrayList;
import java.util.List;

public class CameraAdapter extends BaseAdapter {
	private List<Camera> mCameraList = new ArrayList<Camera>();
	/**
	 * Parallel bitmap list held for callers; getView does not read it.
	 */
	private List<Bitmap> mBitmapList = new ArrayList<Bitmap>();
	private SmartphoneApplication mSmartphoneApplication;
	private Activity mActivity;
	private ItemRowCameraList settingsList;
	/**
	 * Position of the row drawn as logged in; -1 means none.
	 */
	private int selectIndex;
	private Camera c;
	private InputMethodManager imm;
	
	public CameraAdapter(SmartphoneApplication smartphoneApplication, Activity activity, List<Camera> deviceList, List<Bitmap> bitmapList) {
		mSmartphoneApplication = smartphoneApplication;
		mActivity = activity;
		mCameraList = deviceList;
		mBitmapList = bitmapList;
		selectIndex = -1;
		imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	public int getCount() {
		return mCameraList.size();
	}

	public Object getItem(int position) {		
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A recycled row is reused and both the name and the status view are reset, so no state
	 * carries over between positions.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			settingsList = new ItemRowCameraList(mActivity);
		} else {
			settingsList = (ItemRowCameraList) convertView;
		}
		
		Camera c = mCameraList.get(position);
		if(c != null) {
			c.getName();
			String cameraName = c.getName();
			settingsList.setCameraName(cameraName);

			// Comparing against the position means exactly one row, or none when the index is -1
			// or out of range, shows the logged-in view.
			if (getSelectIndex() == position) {
				settingsList.initLoginStatusView();
			} else {
				settingsList.initLogoutStatusView();
			}
		}
		return settingsList;
	}
	
	public List<Camera> getCameraList() {
		return mCameraList;
	}

	public void setCameraList(List<Camera> cameraList) {
		mCameraList = cameraList;
	}
	
	public List<Bitmap> getBitmapList() {
		return mBitmapList;
	}

	public void setBitmapList(List<Bitmap> bitmapList) {
		mBitmapList = bitmapList;
	}	

	public int getSelectIndex() {
		return selectIndex;
	}

	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}
}
