/*
 * Shows music names as rows, each with a radio button checked only at selectIndex. Clicking a
 * row's button passes its position to MusicListActivity.toMusicListHandle. A new selectIndex only
 * appears once getView runs again, for example after notifyDataSetChanged.
 */
package com.Jalvotro.smartphone.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;

import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.setup.MusicListActivity;
import com.Jalvotro.smartphone.item.ItemRowMusicList;
import com.Jalvotro.smartphone.pojo.Camera;

import java.util.ArrayList;
import java.util.List;

public class MusicAdapter extends BaseAdapter {

	// 從外部導入的資料

	private SmartphoneApplication mSmartphoneApplication;
	private MusicListActivity mActivity;
	private List<String> mMusicList = new ArrayList<String>();
	private InputMethodManager imm;
	/**
	 * -1 in the constructor checks no row, since positions start at 0.
	 */
	private int selectIndex;

	// View 相關

	private ItemRowMusicList mItemRowMusicList;

	// Camera 相關

	private Camera c;

	public MusicAdapter(SmartphoneApplication SmartphoneApplication,
			MusicListActivity a, List<String> musicList) {
		mSmartphoneApplication = SmartphoneApplication;
		mActivity = a;
		mMusicList = musicList;
		selectIndex = -1;
		imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public int getCount() {
		return mMusicList.size();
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
		if (convertView == null) {
			mItemRowMusicList = new ItemRowMusicList(mActivity);
		} else {
			mItemRowMusicList = (ItemRowMusicList) convertView;
		}

		String name = mMusicList.get(position);
		mItemRowMusicList.setName(name);
		// Both branches set the check, because a recycled row may carry the previous row's state.
		if (selectIndex == position) {
			mItemRowMusicList.getButton().setChecked(true);
		} else {
			mItemRowMusicList.getButton().setChecked(false);
		}
		// A new listener is attached on every call so it captures this row's position, not that of
		// the row the view was recycled from.
		mItemRowMusicList.getButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mActivity.toMusicListHandle(position);
					}
				});
		return mItemRowMusicList;
	}

	public List<String> getMusicList() {
		return mMusicList;
	}

	public void setMusicList(List<String> cameraList) {
		// Only the reference is swapped; the adapter does not notify, so the caller must refresh
		// the list view.
		mMusicList = cameraList;
	}

	public int getSelectIndex() {
		return selectIndex;
	}

	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}
}
