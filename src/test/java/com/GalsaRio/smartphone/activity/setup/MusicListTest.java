package com.GalsaRio.smartphone.activity.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.GalsaRio.smartphone.Flows;
import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.PhoneMainActivity;
import com.GalsaRio.smartphone.activity.preview.Preview8Activity;
import com.Jalvotro.smartphone.Adapter.MusicAdapter;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.pojo.CameraStatus;
import com.Jalvotro.smartphone.service.CameraService;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The lullaby list (MusicListActivity), opened from the View page's list button after a direct
 * login from the start; every choice goes to the camera stand-in and comes back through the
 * page's 1 s status poll.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicListTest {

	private PhoneMainActivity main;
	private MusicListActivity music;
	private CameraService service;

	/** Logs in, lets the camera play what lullaby says (or nothing), opens the list, waits for its first status. */
	private void open(String lullaby) throws Exception {
		main = Flows.loginDirect();
		service = ((SmartphoneApplication) main.getApplication()).getCameraService();
		if (lullaby != null)
			service.remoteControl(Constants.RemoteControlAction.LULLABY, lullaby);
		Preview8Activity preview = (Preview8Activity) main.getLocalActivityManager().getActivity(Preview8Activity.class.getName());
		Flows.click(preview, R.id.PagePreview_MusiclistButton);
		music = Flows.startNext(main);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(R.id.music_song_TV).length() > 0;
			}
		});
	}

	/** The list's 1 s poll stops with the test (it would post into the next one). */
	@After
	public void tearDown() {
		ActivityController<MusicListActivity> list = music == null ? null : Flows.controller(music);
		if (list != null)
			list.pause();
	}

	private CameraStatus camera() throws Exception {
		return service.getCameraStatus(Constants.PAGE.VIEW);
	}

	private String text(int id) {
		return ((TextView) music.findViewById(id)).getText().toString();
	}

	private ToggleButton play() {
		return (ToggleButton) music.findViewById(R.id.music_play_btn);
	}

	private int selected() {
		ListView list = (ListView) music.findViewById(R.id.MusicList_ListView);
		return ((MusicAdapter) list.getAdapter()).getSelectIndex();
	}

	private int repeatIcon() {
		return shadowOf(((android.widget.ImageView) music.findViewById(R.id.music_repeat_IV)).getDrawable()).getCreatedFromResId();
	}

	private static void waitFor(Callable<Boolean> condition) {
		Flows.waitUntil(condition);
	}

	@Test
	public void showsWhatTheCameraPlays() throws Exception {
		open("<Setting>ON</Setting><Song>4</Song><Mode>ALL</Mode><Volume>2</Volume>");
		assertEquals("Piano", text(R.id.music_song_TV));
		assertEquals(3, selected());
		assertTrue(play().isChecked());
		assertEquals(R.drawable.ico_song_repeat_all, repeatIcon());
		// volume 2 of 5 on the 120-step bar: the first step that maps back to level 2
		assertEquals(25, ((SeekBar) music.findViewById(R.id.preview_musicVolume_SeekBar)).getProgress());
		// the elapsed time is counted while it plays
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return music.findViewById(R.id.music_time_TV).getVisibility() == View.VISIBLE
						&& text(R.id.music_time_TV).matches("\\d\\d:\\d\\d");
			}
		});
	}

	@Test
	public void choosingASongPlaysIt() throws Exception {
		open(null);
		assertEquals("Bandari", text(R.id.music_song_TV));
		assertFalse(play().isChecked());
		Flows.tapRow(music, R.id.MusicList_ListView, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "2".equals(camera().getLullabySong());
			}
		});
		assertEquals("ON", camera().getLullabyPlay());
		assertEquals("ONE", camera().getLullabyMode());
		// while it plays, another song only changes the camera's setup
		Flows.tapRow(music, R.id.MusicList_ListView, 5);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "6".equals(camera().getLullabySong());
			}
		});
		assertEquals("ON", camera().getLullabyPlay());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Smile".equals(text(R.id.music_song_TV)) && selected() == 5 && play().isChecked();
			}
		});
	}

	@Test
	public void playAndStop() throws Exception {
		open(null);
		Flows.click(music, R.id.music_play_btn);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "ON".equals(camera().getLullabyPlay());
			}
		});
		// the camera's answer comes back: it plays, and its playing time is counted on the page
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return music.findViewById(R.id.music_time_TV).getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(play().isChecked());
		assertEquals(R.drawable.btn_bg_music_stop, shadowOf(play().getBackground()).getCreatedFromResId());

		Flows.click(music, R.id.music_play_btn);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "OFF".equals(camera().getLullabyPlay());
			}
		});
		// a few polls later the page still shows the camera's answer: stopped
		for (int i = 0; i < 3; i++) {
			Thread.sleep(400);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		assertFalse(play().isChecked());
		assertEquals(R.drawable.btn_bg_music_play, shadowOf(play().getBackground()).getCreatedFromResId());
	}

	@Test
	public void theRepeatButtonCyclesTheCamerasMode() throws Exception {
		// the camera starts in single-song mode; the button goes on to random, then all
		open(null);
		assertEquals(R.drawable.ico_song_repeat_single, repeatIcon());
		Flows.click(music, R.id.music_repeat_btn);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "RANDOM".equals(camera().getLullabyMode());
			}
		});
		assertEquals(R.drawable.ico_song_random, repeatIcon());
		Flows.click(music, R.id.music_repeat_btn);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "ALL".equals(camera().getLullabyMode());
			}
		});
		assertEquals(R.drawable.ico_song_repeat_all, repeatIcon());
	}

	@Test
	public void theVolumeBarSetsTheCamerasVolume() throws Exception {
		open(null);
		final SeekBar bar = (SeekBar) music.findViewById(R.id.preview_musicVolume_SeekBar);
		// the stand-in starts at volume 3
		assertEquals(49, bar.getProgress());
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		bar.setProgress(100);
		drag.onStopTrackingTouch(bar);
		// 100 is level 100 / 24 + 1 = 5
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "5".equals(camera().getLullabyVolume());
			}
		});
		// once the camera reports it, the bar moves to the camera's level
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return bar.getProgress() == 120;
			}
		});
	}

	@Test
	public void backReturnsToTheViewPage() throws Exception {
		open(null);
		Flows.click(music, R.id.btnBack);
		assertTrue(music.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(music).getResultCode());
		PhoneMainActivity back = Flows.back(music);
		assertTrue(back.getLocalActivityManager().getCurrentActivity() instanceof Preview8Activity);

		// the Back key does the same
		Preview8Activity preview = (Preview8Activity) main.getLocalActivityManager().getActivity(Preview8Activity.class.getName());
		Flows.click(preview, R.id.PagePreview_MusiclistButton);
		music = Flows.startNext(main);
		music.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(music.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(music).getResultCode());
	}
}
