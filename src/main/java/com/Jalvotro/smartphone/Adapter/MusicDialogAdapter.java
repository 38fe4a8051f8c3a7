/*
 * Works like the music list adapter, but for Preview8Activity's dialog. Besides checking the radio
 * button at selectIndex, it colors that row's name with the pressed text color and all other names
 * with the normal one. Button clicks pass the row position to the activity's toMusicListHandle.
 */
package com.Jalvotro.smartphone.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.preview.Preview8Activity;
import com.Jalvotro.smartphone.item.ItemRowMusicList;
import com.Jalvotro.smartphone.pojo.Camera;

import java.util.ArrayList;
import java.util.List;

public class MusicDialogAdapter extends BaseAdapter {

	// 從外部導入的資料

	private SmartphoneApplication mSmartphoneApplication;
	private Preview8Activity mActivity;
	private List<String> mMusicList = new ArrayList<String>();
	private InputMethodManager imm;
	/**
	 * Starts at -1, so no row is checked or highlighted until setSelectIndex is called and the
	 * rows redraw.
	 */
	private int selectIndex;

	// View 相關

	private ItemRowMusicList mItemRowMusicList;

	// Camera 相關

	private Camera c;

	public MusicDialogAdapter(SmartphoneApplication SmartphoneApplication,
			Preview8Activity a, List<String> musicList) {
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
		// Check state and name color are both reset in each branch because recycled rows keep the
		// last values set.
		if (selectIndex == position) {
			mItemRowMusicList.getButton().setChecked(true);
			mItemRowMusicList.setNameColor(mActivity.getResources().getColor(R.color.btn_text_press));
		} else {
			mItemRowMusicList.getButton().setChecked(false);
			mItemRowMusicList.setNameColor(mActivity.getResources().getColor(R.color.btn_text));
		}
		
		// The listener is replaced on every call so the captured position matches the row now
		// shown.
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
		// Swaps the reference without notifying, so the dialog's list must be refreshed by the
		// caller.
		mMusicList = cameraList;
	}

	public int getSelectIndex() {
		return selectIndex;
	}

	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}
}
