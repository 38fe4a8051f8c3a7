package com.Jalvotro.smartphone.Adapter;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.activity.album.AlbumActivity;
import com.Jalvotro.smartphone.pojo.Video;

import java.util.List;
import java.util.Locale;

/**
 * The rows of an album video list (camera, car or car emergency videos): thumbnail (or the loading
 * image while there is none), name, size, time and a check box.
 *
 * The list is kept by reference: AlbumActivity fills and clears it in place. Ticking a row's check
 * box sets that video's checked flag, shows the confirm bar, and tells the activity whether every
 * row is now ticked (the bar then offers Deselect) or not (it offers Select all).
 */
public class VideoAdapter extends BaseAdapter {
	private AlbumActivity mActivity;
	private List<Video> mVideoList;
	private LinearLayout mConfirmLayout;
	private LinearLayout mDeSelectAllLayout;
	private LayoutInflater mInflater;
	private boolean isSelectAll = false;

	public VideoAdapter(AlbumActivity activity, List<Video> videoList, LinearLayout confirmLayout, LinearLayout deSelectAllLayout) {
		mActivity = activity;
		mVideoList = videoList;
		mConfirmLayout = confirmLayout;
		mDeSelectAllLayout = deSelectAllLayout;
		mInflater = LayoutInflater.from(activity);
	}

	public int getCount() {
		return mVideoList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/** the views of a row, kept in its tag */
	class ViewTag {
		ImageView image;
		TextView name;
		TextView size;
		TextView time;
		CheckBox check;

		public ViewTag(View row) {
			image = (ImageView) row.findViewById(R.id.ItemRowAlbum_Video_Image);
			name = (TextView) row.findViewById(R.id.ItemRowAlbum_Video_Name);
			size = (TextView) row.findViewById(R.id.ItemRowAlbum_Video_Size);
			time = (TextView) row.findViewById(R.id.ItemRowAlbum_Video_Time);
			check = (CheckBox) row.findViewById(R.id.ItemRowAlbum_Video_Check);
		}
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewTag viewTag;
		if (convertView == null) {
			// Arabic gets the right-to-left twin, as ItemRowCameraList does.
			if (Locale.getDefault().getLanguage().equals("ar")) {
				convertView = mInflater.inflate(R.layout.item_arab_album_video_listitem, null);
			} else {
				convertView = mInflater.inflate(R.layout.item_album_video_listitem, null);
			}
			viewTag = new ViewTag(convertView);
			convertView.setTag(viewTag);
		} else {
			viewTag = (ViewTag) convertView.getTag();
		}

		final Video video = mVideoList.get(position);
		if (video.getBitmap() != null) {
			viewTag.image.setImageBitmap(video.getBitmap());
		} else {
			viewTag.image.setImageResource(R.drawable.loading);
		}
		viewTag.name.setText(video.getName());
		viewTag.size.setText(sizeText(video.getSize()));
		viewTag.time.setText(video.getTime() != null ? video.getTime() : "");

		// A recycled row keeps its old box, so the state is set from this row's video each time.
		viewTag.check.setChecked(video.getVideoChecked());
		viewTag.check.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				video.setVideoChecked(((CheckBox) v).isChecked());
				mConfirmLayout.setVisibility(View.VISIBLE);
				if (isAllChecked()) {
					mActivity.showSelectAllLayout();
				} else {
					mActivity.showStateIsNotSelectAllLayout();
				}
			}
		});
		return convertView;
	}

	/** every row ticked (and at least one row) */
	private boolean isAllChecked() {
		if (mVideoList.size() == 0) {
			return false;
		}
		for (int i = 0; i < mVideoList.size(); i++) {
			if (!mVideoList.get(i).getVideoChecked()) {
				return false;
			}
		}
		return true;
	}

	/** The activity has ticked every video; redraw the rows with their boxes ticked. */
	public void selectAll() {
		isSelectAll = true;
		notifyDataSetChanged();
	}

	/** The activity has unticked every video; redraw the rows with their boxes clear. */
	public void disSelectAll() {
		isSelectAll = false;
		notifyDataSetChanged();
	}

	/** The camera gives the size in bytes; a size it gives with a unit is shown as it is. */
	private String sizeText(String size) {
		if (size == null) {
			return "";
		}
		try {
			return Formatter.formatFileSize(mActivity, Long.parseLong(size.trim()));
		} catch (NumberFormatException e) {
			return size;
		}
	}
}
