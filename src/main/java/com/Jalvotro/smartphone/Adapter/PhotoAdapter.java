package com.Jalvotro.smartphone.Adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.GalsaRio.smartphone.R;
import com.Jalvotro.smartphone.pojo.Photo;

import java.util.List;
import java.util.Locale;

/**
 * The rows of the album's photo list: thumbnail (or the loading image while there is none), name,
 * size and time. The list is kept by reference: AlbumActivity fills and clears it in place.
 */
public class PhotoAdapter extends BaseAdapter {
	private Context mContext;
	private List<Photo> mPhotoList;
	private LayoutInflater mInflater;

	public PhotoAdapter(Context context, List<Photo> photoList) {
		mContext = context;
		mPhotoList = photoList;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return mPhotoList.size();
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

		public ViewTag(View row) {
			image = (ImageView) row.findViewById(R.id.ItemRowAlbum_Photo_Image);
			name = (TextView) row.findViewById(R.id.ItemRowAlbum_Photo_Name);
			size = (TextView) row.findViewById(R.id.ItemRowAlbum_Photo_Size);
			time = (TextView) row.findViewById(R.id.ItemRowAlbum_Photo_Time);
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewTag viewTag;
		if (convertView == null) {
			// Arabic gets the right-to-left twin, as ItemRowCameraList does.
			if (Locale.getDefault().getLanguage().equals("ar")) {
				convertView = mInflater.inflate(R.layout.item_arab_album_photo_listitem, null);
			} else {
				convertView = mInflater.inflate(R.layout.item_album_photo_listitem, null);
			}
			viewTag = new ViewTag(convertView);
			convertView.setTag(viewTag);
		} else {
			viewTag = (ViewTag) convertView.getTag();
		}

		Photo photo = mPhotoList.get(position);
		if (photo.getPhotoBitmap() != null) {
			viewTag.image.setImageBitmap(photo.getPhotoBitmap());
		} else {
			viewTag.image.setImageResource(R.drawable.loading);
		}
		viewTag.name.setText(photo.getName());
		viewTag.size.setText(sizeText(photo.getSize()));
		viewTag.time.setText(photo.getTime() != null ? photo.getTime() : "");
		return convertView;
	}

	/** The camera gives the size in bytes; a size it gives with a unit is shown as it is. */
	private String sizeText(String size) {
		if (size == null) {
			return "";
		}
		try {
			return Formatter.formatFileSize(mContext, Long.parseLong(size.trim()));
		} catch (NumberFormatException e) {
			return size;
		}
	}
}
