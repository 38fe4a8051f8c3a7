package com.GalsaRio.smartphone.activity.album;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.GalsaRio.smartphone.R;

import com.Jalvotro.smartphone.ApiConstant;
import com.Jalvotro.smartphone.util.Log;

/**
 * Plays one of the camera's videos. The "Url" extra is the video's path on the camera (relative,
 * as Video.getUri() gives it); it is played from the camera at ApiConstant.SP_DOMAIN. The spinner
 * shows until the player is ready. Back returns to the album, which restores its list.
 */
public class VideoActivity extends Activity {
	private VideoView mVideoView;
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_album_videoview);
		mVideoView = (VideoView) findViewById(R.id.PageAlbumVideo_VideoView);
		mProgressBar = (ProgressBar) findViewById(R.id.PageAlbumVideo_progressBar);

		String path = getIntent().getStringExtra("Url");
		String url = ApiConstant.SP_DOMAIN + path;
		Log.d("ModaLog", "VideoActivity url:" + url);

		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mProgressBar.setVisibility(View.GONE);
				mVideoView.start();
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e("ModaLog", "VideoActivity error what:" + what + ",extra:" + extra);
				mProgressBar.setVisibility(View.GONE);
				// false: the player shows its own "cannot play" message
				return false;
			}
		});
		mVideoView.setVideoURI(Uri.parse(url));
		mVideoView.requestFocus();
	}

	@Override
	protected void onDestroy() {
		mVideoView.stopPlayback();
		super.onDestroy();
	}
}
