/*
 * Downloads the photo's bytes on a background task, decodes them, turns the picture half a turn
 * when the bytes' Exif orientation is 180, and then replaces the loading image with it. onDestroy
 * cancels the task and recycles the decoded bitmap.
 */
package com.GalsaRio.smartphone.activity.album;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.GalsaRio.smartphone.R;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.util.Exif;
import com.Jalvotro.smartphone.util.ImageUtil;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

/**
 * Shows one of the camera's photos. The "AlbumContentImageUrl" extra is the photo's full URL
 * (ApiConstant.SP_DOMAIN + its path). The picture is fetched in the background, turned upright the
 * way the album's thumbnails are (a 180° Exif orientation), and shown under a title bar whose Back
 * button returns to the album.
 */
public class PhotoActivity extends Activity {
	private ImageView mImageView;
	/**
	 * Set only when decoding succeeded, and kept so that onDestroy can recycle it.
	 */
	private Bitmap mBitmap;
	private SmartPhoneAsyncTask<Void, Void, Bitmap> mGetPhotoTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_album_photoview);

		final String url = getIntent().getStringExtra("AlbumContentImageUrl");
		Log.d("ModaLog", "PhotoActivity url:" + url);

		TextView title = (TextView) findViewById(R.id.view_cam_title);
		if (url != null) {
			// The title is the text after the last slash, so ".../IMG_0001.JPG" gives
			// "IMG_0001.JPG". A URL with no slash gives lastIndexOf -1 + 1 = 0, and so the whole
			// string.
			title.setText(url.substring(url.lastIndexOf('/') + 1));
		}
		Button back = (Button) findViewById(R.id.view_cam_return);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		LinearLayout layout = (LinearLayout) findViewById(R.id.page_album_photoview_layout);
		mImageView = new ImageView(this);
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mImageView.setImageResource(R.drawable.loading);
		layout.addView(mImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		mGetPhotoTask = new SmartPhoneAsyncTask<Void, Void, Bitmap>(this, true) {
			@Override
			protected Bitmap doInBackground(Void params) throws ConnectionException, ResponseException,
					InvalidNetworkException {
				byte[] data = ImageUtil.getByteByUrl(url, PhotoActivity.this);
				// decodeByteArray returns null for bytes that are not an image. That null reaches
				// doOnSuccess, which leaves the loading image in place.
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				// The orientation is read from the raw bytes. Only 180 is handled; any other value
				// shows the picture as decoded.
				if (bitmap != null && Exif.getOrientation(data) == 180) {
					Matrix m = new Matrix();
					m.postRotate(180);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				}
				return bitmap;
			}

			@Override
			protected void doOnSuccess(Bitmap result) {
				if (result != null) {
					mBitmap = result;
					mImageView.setImageBitmap(result);
				}
			}
		};
		mGetPhotoTask.execute();
	}

	@Override
	protected void onDestroy() {
		if (mGetPhotoTask != null) {
			mGetPhotoTask.cancel(true);
		}
		// The view drops the bitmap before it is recycled, so it never draws a recycled bitmap.
		mImageView.setImageDrawable(null);
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
		super.onDestroy();
	}
}
