/*
 * Exercises the Album tab against a CameraStandIn the test controls: per-tab listing and paging,
 * thumbnails, reload when camera files change, playing and viewing, saving to external storage,
 * select all, delete, the event and recording alerts, and leaving. setUp mounts storage, clears
 * AlbumActivity's static flags, logs in, opens the Album tab and waits for the first 6 video rows.
 * Rows are counted through the adapter wrapped by HeaderViewListAdapter, and the album's static
 * lists are read by reflection. Free space is set per test with ShadowStatFs. Saved files are
 * compared byte for byte with what the camera serves over HTTP, and tearDown pauses the embedded
 * pages.
 */
package com.GalsaRio.smartphone.activity.album;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.GalsaRio.smartphone.Flows;
import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.activity.PhoneMainActivity;
import com.GalsaRio.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Jalvotro.smartphone.ApiConstant;
import com.Jalvotro.smartphone.pojo.Photo;
import com.Jalvotro.smartphone.pojo.Video;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import standin.camera.CameraStandIn;

/**
 * The Album tab, from the program's start: the launcher, a direct login on the camera stand-in,
 * then the Album tab of PhoneMainActivity. The stand-in holds 8 videos, 3 car videos, 2 emergency
 * videos and 4 photos; the album pages 6 at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	/**
	 * Handle used to add recordings, raise events and set the recording state while the album
	 * runs.
	 */
	private CameraStandIn camera;
	private PhoneMainActivity phone;
	private AlbumActivity album;

	@Before
	public void setUp() throws Exception {
		// the host's part: a phone with its card in; the statics of an earlier album reset
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// These statics outlive each AlbumActivity instance, so they are cleared before the login
		// creates a new one.
		ReflectionHelpers.setStaticField(AlbumActivity.class, "bclickPhotoItemflag", false);
		ReflectionHelpers.setStaticField(AlbumActivity.class, "toCameraCloudNScanListActivityflag", false);
		ReflectionHelpers.setStaticField(AlbumActivity.class, "isShowingRecordingExit", false);
		phone = Flows.loginDirect();
		camera = CameraStandIn.get();
		Flows.click(phone, R.id.SmarkPhone_AlbumTab);
		Flows.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The tab tap creates the page some time later, so the lookup below waits until it
				// is registered.
				return phone.getLocalActivityManager().getActivity(AlbumActivity.class.getName()) != null;
			}
		});
		album = (AlbumActivity) phone.getLocalActivityManager().getActivity(AlbumActivity.class.getName());
		// Each test may rely on the first page of 6 video rows being loaded when it starts.
		waitRows(R.id.PageAlbum_Video_ListView, 6);
	}

	@After
	public void tearDown() {
		// stops the album's timers and tasks
		if (album != null && !album.isFinishing() && !phone.isFinishing())
			phone.getLocalActivityManager().dispatchPause(true);
	}

	// ---- helpers

	private ListView list(int id) {
		return (ListView) album.findViewById(id);
	}

	private ListAdapter rowsOf(int id) {
		// The wrapper's count includes the footer, so rows are counted on the wrapped adapter; a
		// list without a header or footer would break this cast.
		return ((HeaderViewListAdapter) list(id).getAdapter()).getWrappedAdapter();
	}

	private void waitRows(final int id, final int count) {
		Flows.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// An exact match is required, so a list that grows past the count never ends the
				// wait.
				return rowsOf(id).getCount() == count;
			}
		});
	}

	private View row(int id, int position) {
		// A new view with no convertView, built from the adapter's current data.
		return rowsOf(id).getView(position, null, list(id));
	}

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static List<Video> videos(String field) {
		// These lists are statics of AlbumActivity, read by field name; the cast is unchecked.
		return (List<Video>) ReflectionHelpers.getStaticField(AlbumActivity.class, field);
	}

	/** every video of the list has its picture, and it is the camera's thumbnail, not the loading image */
	private void waitThumbnails(final String field) {
		Flows.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Any video still without a bitmap keeps the wait going; an empty list ends it at
				// once.
				for (Video v : videos(field))
					if (v.getBitmap() == null)
						return false;
				return true;
			}
		});
		// A bitmap made from R.drawable.loading records that resource id, so this check fails for
		// the loading image.
		for (Video v : videos(field))
			assertTrue(shadowOf(v.getBitmap()).getCreatedFromResId() != R.drawable.loading);
	}

	/** the user scrolls onto the list's footer */
	private void scrollToEnd(int id) {
		ListView lv = list(id);
		// Reads AbsListView's private mOnScrollListener, the listener the album registered, and
		// calls it with the idle state; no real scroll takes place.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private File albumFolder() {
		// Saved files go to DCIM/ plus the album's media folder label under external storage.
		return new File(Environment.getExternalStorageDirectory(), "DCIM/" + album.getString(R.string.mediafolder_label));
	}

	private void freeSpace(long bytes) {
		// Counts are in ShadowStatFs's 4096-byte blocks: 100 MiB is 104857600 / 4096 = 25600 free
		// and available blocks out of 25601; freeSpace(0) gives 0 free out of 1.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) (bytes / 4096) + 1, (int) (bytes / 4096),
				(int) (bytes / 4096));
	}

	private static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] b = new byte[8192];
			// read returns -1 at end of stream, which ends the copy loop.
			for (int n; (n = in.read(b)) > 0;)
				out.write(b, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	// ---- the jobs

	@Test
	public void videoTabListsPageByPageWithThumbnails() {
		ListView lv = list(R.id.PageAlbum_Video_ListView);
		assertEquals(View.VISIBLE, lv.getVisibility());
		// The footer stays while more pages are left on the camera.
		assertEquals(1, lv.getFooterViewsCount());
		View first = row(R.id.PageAlbum_Video_ListView, 0);
		assertEquals(videos("mVideoList").get(0).getName(), text(first, R.id.ItemRowAlbum_Video_Name));
		assertTrue(text(first, R.id.ItemRowAlbum_Video_Name).startsWith("VIDEO_"));
		assertTrue(text(first, R.id.ItemRowAlbum_Video_Time).startsWith("2024-05-"));
		assertFalse(text(first, R.id.ItemRowAlbum_Video_Size).isEmpty());
		waitThumbnails("mVideoList");
		View shown = row(R.id.PageAlbum_Video_ListView, 0);
		Bitmap thumb = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.ItemRowAlbum_Video_Image)).getDrawable()).getBitmap();
		// The row shows the bitmap held in the list's own Video entry.
		assertEquals(videos("mVideoList").get(0).getBitmap(), thumb);

		scrollToEnd(R.id.PageAlbum_Video_ListView);
		// All 8 videos are now listed, and the footer goes with the last page.
		waitRows(R.id.PageAlbum_Video_ListView, 8);
		assertEquals(0, lv.getFooterViewsCount());
		waitThumbnails("mVideoList");

		// another tab and back: paging starts over from the first page
		Flows.click(album, R.id.PageAlbum_Photo_Layout);
		Flows.click(album, R.id.PageAlbum_Video_Layout);
		// Leaving the tab and coming back shows the first 6 rows again, with the footer back.
		waitRows(R.id.PageAlbum_Video_ListView, 6);
		assertEquals(1, lv.getFooterViewsCount());
	}

	@Test
	public void carEmergencyAndPhotoTabsListTheirFiles() {
		// Five recordings added to the 2 emergency videos already on the camera make 7.
		camera.record(CameraStandIn.EMERGENCY);
		camera.record(CameraStandIn.EMERGENCY);
		camera.record(CameraStandIn.EMERGENCY);
		camera.record(CameraStandIn.EMERGENCY);
		camera.record(CameraStandIn.EMERGENCY);

		Flows.click(album, R.id.PageAlbum_CarVideo_Layout);
		// Only 3 car videos, fewer than a page.
		waitRows(R.id.PageAlbum_CarVideo_ListView, 3);
		assertEquals(View.VISIBLE, list(R.id.PageAlbum_CarVideo_ListView).getVisibility());
		assertEquals(View.GONE, list(R.id.PageAlbum_Video_ListView).getVisibility());
		assertTrue(text(row(R.id.PageAlbum_CarVideo_ListView, 0), R.id.ItemRowAlbum_Video_Name).startsWith("CAR_"));
		waitThumbnails("mCarVideoList");

		// 7 emergency videos: a page of 6, the 7th when the user scrolls to the end
		Flows.click(album, R.id.PageAlbum_CarEmergencyVideo_Layout);
		waitRows(R.id.PageAlbum_CarEmergencyVideo_ListView, 6);
		assertTrue(text(row(R.id.PageAlbum_CarEmergencyVideo_ListView, 0), R.id.ItemRowAlbum_Video_Name).startsWith("EMER_"));
		waitThumbnails("mCarEmergencyVideoList");
		scrollToEnd(R.id.PageAlbum_CarEmergencyVideo_ListView);
		// The 7th row appears only after the scroll.
		waitRows(R.id.PageAlbum_CarEmergencyVideo_ListView, 7);

		Flows.click(album, R.id.PageAlbum_Photo_Layout);
		waitRows(R.id.PageAlbum_Photo_ListView, 4);
		assertEquals(View.VISIBLE, list(R.id.PageAlbum_Photo_ListView).getVisibility());
		// The no-record view stays hidden while photos exist.
		assertEquals(View.GONE, album.findViewById(R.id.PageAlibum_NoRecord).getVisibility());
		assertTrue(text(row(R.id.PageAlbum_Photo_ListView, 0), R.id.ItemRowAlbum_Photo_Name).startsWith("PHOTO_"));
		Flows.waitUntil(new Callable<Boolean>() {
			@SuppressWarnings("unchecked")
			public Boolean call() {
				// Every photo must end with a loaded bitmap.
				for (Photo p : (List<Photo>) ReflectionHelpers.getStaticField(AlbumActivity.class, "mPhotoList"))
					if (p.getPhotoBitmap() == null)
						return false;
				return true;
			}
		});
	}

	@Test
	public void pollReloadsTheTabWhenTheCameraFilesChange() {
		Flows.click(album, R.id.PageAlbum_Photo_Layout);
		waitRows(R.id.PageAlbum_Photo_ListView, 4);
		camera.record(CameraStandIn.PHOTO);
		// No user action is taken; the album's own poll notices the new photo and reloads.
		waitRows(R.id.PageAlbum_Photo_ListView, 5);

		Flows.click(album, R.id.PageAlbum_CarVideo_Layout);
		waitRows(R.id.PageAlbum_CarVideo_ListView, 3);
		camera.record(CameraStandIn.CAR);
		// The same reload happens on the car tab with its own list.
		waitRows(R.id.PageAlbum_CarVideo_ListView, 4);
	}

	@Test
	public void playsAVideoFromTheCamera() throws Exception {
		// Taken before the tap, so the expected URL comes from the same entry the row shows.
		Video video = videos("mVideoList").get(2);
		Flows.tapRow(album, R.id.PageAlbum_Video_ListView, 2);
		VideoActivity player = Flows.startNext(phone);
		VideoView view = (VideoView) player.findViewById(R.id.PageAlbumVideo_VideoView);
		String url = ApiConstant.SP_DOMAIN + video.getUri();
		// The player streams from SP_DOMAIN plus the video's URI.
		assertEquals(url, shadowOf(view).getVideoURIString());
		assertTrue(fetch(url).length > 20000);
		// No media player prepares the video here, so onPrepared is called by hand; passing null
		// works only while the listener ignores its MediaPlayer argument.
		shadowOf(view).getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, player.findViewById(R.id.PageAlbumVideo_progressBar).getVisibility());
		assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
	}

	@Test
	public void viewsAPhotoFromTheCamera() {
		Flows.click(album, R.id.PageAlbum_Photo_Layout);
		waitRows(R.id.PageAlbum_Photo_ListView, 4);
		@SuppressWarnings("unchecked")
		String uri = ((List<Photo>) ReflectionHelpers.getStaticField(AlbumActivity.class, "mPhotoList")).get(0).getUri();
		Flows.tapRow(album, R.id.PageAlbum_Photo_ListView, 0);
		// The photo tap opens a dialog, and its play_video button opens the viewer.
		Flows.click(Flows.latestDialog(), R.id.play_video);
		final PhotoActivity viewer = Flows.startNext(phone);
		assertEquals(ApiConstant.SP_DOMAIN + uri, viewer.getIntent().getStringExtra("AlbumContentImageUrl"));
		final ImageView image = (ImageView) ((ViewGroup) viewer.findViewById(R.id.page_album_photoview_layout)).getChildAt(0);
		Flows.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The wait needs a bitmap 320 wide, so an earlier picture of another size does not
				// end it.
				return image.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 320;
			}
		});
		assertEquals(240, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
		viewer.findViewById(R.id.view_cam_return).performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void savesOneFileToThePhoneWithItsProgress() throws Exception {
		// 100 MiB free, enough for the save to go ahead.
		freeSpace(100L * 1024 * 1024);
		Flows.click(album, R.id.PageAlbum_CarEmergencyVideo_Layout);
		waitRows(R.id.PageAlbum_CarEmergencyVideo_ListView, 2);
		Video video = videos("mCarEmergencyVideoList").get(1);
		Flows.tapRow(album, R.id.PageAlbum_CarEmergencyVideo_ListView, 1);
		Flows.click(Flows.latestDialog(), R.id.save_video);
		final Dialog progress = Flows.latestDialog();
		final File saved = new File(albumFolder(), video.getName());
		// Closing the progress dialog marks the end of the download; the checks below read its
		// last state.
		Flows.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !progress.isShowing();
			}
		});
		// The saved file must match, byte for byte, what the camera serves at the same URI.
		assertArrayEquals(fetch(ApiConstant.SP_DOMAIN + video.getUri()), java.nio.file.Files.readAllBytes(saved.toPath()));
		assertEquals("100%", ((TextView) progress.findViewById(R.id.item_download_percent)).getText().toString());
		assertEquals("100/100", ((TextView) progress.findViewById(R.id.item_download_text)).getText().toString());
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.item_download_progress)).getProgress());
		// Success is shown as a toast that starts with the ID_FileSaveOK text.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(album.getString(R.string.ID_FileSaveOK)));
		// The saved path is passed to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
	}

	@Test
	public void refusesToSaveWhenStorageIsShort() {
		// No free blocks.
		freeSpace(0);
		Flows.click(album, R.id.PageAlbum_CarEmergencyVideo_Layout);
		waitRows(R.id.PageAlbum_CarEmergencyVideo_ListView, 2);
		Flows.tapRow(album, R.id.PageAlbum_CarEmergencyVideo_ListView, 0);
		Flows.click(Flows.latestDialog(), R.id.save_video);
		// A video that does not fit is refused with an alert dialog.
		assertEquals(album.getString(R.string.ID_NotEnoughStorage),
				((TextView) Flows.latestDialog().findViewById(R.id.item_alert_dialog_text)).getText().toString());

		Flows.click(album, R.id.PageAlbum_Photo_Layout);
		waitRows(R.id.PageAlbum_Photo_ListView, 4);
		Flows.tapRow(album, R.id.PageAlbum_Photo_ListView, 0);
		Flows.click(Flows.latestDialog(), R.id.save_video);
		// A photo is refused with a toast carrying a different message.
		assertEquals(album.getString(R.string.ID_MemoryFull), ShadowToast.getTextOfLatestToast());
		// Neither refusal writes a file.
		assertFalse(albumFolder().exists() && albumFolder().list().length > 0);
	}

	@Test
	public void selectAllDeselectAndSaveTheSelectedVideos() throws Exception {
		freeSpace(100L * 1024 * 1024);
		final LinearLayout confirm = (LinearLayout) album.findViewById(R.id.PageAlbum_Confirm_Layout);
		// The confirm bar stays hidden until a row is ticked.
		assertEquals(View.GONE, confirm.getVisibility());
		CheckBox box = (CheckBox) row(R.id.PageAlbum_Video_ListView, 0).findViewById(R.id.ItemRowAlbum_Video_Check);
		box.performClick();
		assertTrue(videos("mVideoList").get(0).getVideoChecked());
		assertEquals(View.VISIBLE, confirm.getVisibility());
		assertEquals(View.VISIBLE, album.findViewById(R.id.PageAlbum_SelectAll_Layout).getVisibility());

		// Select all loads the 2 videos not yet paged in, for 8 in all.
		selectAll("mVideoList", 8);
		waitRows(R.id.PageAlbum_Video_ListView, 8);
		for (Video v : videos("mVideoList"))
			assertTrue(v.getVideoChecked());
		assertTrue(((CheckBox) row(R.id.PageAlbum_Video_ListView, 7).findViewById(R.id.ItemRowAlbum_Video_Check)).isChecked());
		assertEquals(View.VISIBLE, album.findViewById(R.id.PageAlbum_DeSelectAll_Layout).getVisibility());

		Flows.click(album, R.id.PageAlbum_Save_Layout);
		Flows.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				String[] names = albumFolder().list();
				// list() gives null while the folder does not exist; the wait needs both 8 files
				// and the dialog closed.
				return names != null && names.length == 8 && !Flows.latestDialog().isShowing();
			}
		});
		// Each of the 8 saved files reaches the media scanner.
		assertEquals(8, ShadowMediaScannerConnection.getSavedPaths().size());

		// one unticked after select all: the seven still ticked are saved and the dialog closes
		((CheckBox) row(R.id.PageAlbum_Video_ListView, 0).findViewById(R.id.ItemRowAlbum_Video_Check)).performClick();
		// The folder is emptied, so the count below reflects only the second save.
		for (File saved : albumFolder().listFiles())
			assertTrue(saved.delete());
		// The toast is reset, so the check below reads this save's toast and not the first one's.
		ShadowToast.reset();
		Flows.click(album, R.id.PageAlbum_Save_Layout);
		Flows.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Only the 7 videos still ticked are saved.
				return albumFolder().list().length == 7 && !Flows.latestDialog().isShowing();
			}
		});
		assertFalse(new File(albumFolder(), videos("mVideoList").get(0).getName()).exists());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(album.getString(R.string.ID_FileSaveOK)));

		// Deselect all clears every tick and brings back the select all button.
		Flows.click(album, R.id.PageAlbum_DeSelectAll_Layout);
		for (Video v : videos("mVideoList"))
			assertFalse(v.getVideoChecked());
		assertFalse(((CheckBox) row(R.id.PageAlbum_Video_ListView, 0).findViewById(R.id.ItemRowAlbum_Video_Check)).isChecked());
		assertEquals(View.VISIBLE, album.findViewById(R.id.PageAlbum_SelectAll_Layout).getVisibility());
	}

	/** Select all: the album fetches the camera's remaining videos and adds them to the shown list. */
	private void selectAll(final String field, final int count) throws Exception {
		album.findViewById(R.id.PageAlbum_SelectAll_Layout).performClick();
		Flows.waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The wait accepts at least count, and the assert after it rejects more than
				// count.
				return videos(field).size() >= count;
			}
		}, 20000);
		assertEquals(count, videos(field).size());
	}

	@Test
	public void selectAllOnTheCarTabTicksEveryCarVideo() throws Exception {
		// Four more on top of 3 make 7 car videos, so the first page holds 6.
		for (int i = 0; i < 4; i++)
			camera.record(CameraStandIn.CAR);
		Flows.click(album, R.id.PageAlbum_CarVideo_Layout);
		waitRows(R.id.PageAlbum_CarVideo_ListView, 6);
		((CheckBox) row(R.id.PageAlbum_CarVideo_ListView, 0).findViewById(R.id.ItemRowAlbum_Video_Check)).performClick();
		// Ticking one row first shows the select all control, which selectAll then taps.
		selectAll("mCarVideoList", 7);
		Flows.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (Video v : videos("mCarVideoList"))
					if (!v.getVideoChecked())
						return false;
				return true;
			}
		});
		assertEquals(View.VISIBLE, album.findViewById(R.id.PageAlbum_DeSelectAll_Layout).getVisibility());
		// Select all on the car tab adds only car videos.
		for (Video v : videos("mCarVideoList"))
			assertTrue(v.getName().startsWith("CAR_"));
	}

	@Test
	public void deletesTheSelectedVideosOnTheCamera() {
		// Kept to prove that the list's first entry changes after the delete.
		final String first = videos("mVideoList").get(0).getName();
		((CheckBox) row(R.id.PageAlbum_Video_ListView, 0).findViewById(R.id.ItemRowAlbum_Video_Check)).performClick();
		((CheckBox) row(R.id.PageAlbum_Video_ListView, 1).findViewById(R.id.ItemRowAlbum_Video_Check)).performClick();
		Flows.click(album, R.id.PageAlbum_Delete_Layout);
		Dialog ask = Flows.latestDialog();
		assertEquals(album.getString(R.string.ID_AskDeleteVideo), ((TextView) ask.findViewById(R.id.item_message_dialog_text)).getText().toString());
		Flows.click(ask, R.id.item_message_dialog_ok);
		Flows.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Two of 8 are deleted, leaving 6 on the camera and 6 in the list.
				return camera.fileCount(CameraStandIn.VIDEO) == 6 && videos("mVideoList").size() == 6
						&& !videos("mVideoList").get(0).getName().equals(first);
			}
		});
	}

	@Test
	public void showsTheCameraEventsFromTheStatusPoll() {
		// Raised on the camera; the album learns of it only through its status poll.
		camera.triggerEvent("motion");
		Flows.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = Flows.latestDialog();
				// The event dialog is told apart from other dialogs by its eventlistView.
				return d != null && d.isShowing() && d.findViewById(R.id.eventlistView) != null;
			}
		});
		Dialog events = Flows.latestDialog();
		// The single event shows as one row.
		assertEquals(1, ((ListView) events.findViewById(R.id.eventlistView)).getAdapter().getCount());
		Flows.click(events, R.id.eventlist_ok);
		assertFalse(events.isShowing());
	}

	@Test
	public void aRecordingCameraSendsTheUserBackToTheCameraList() {
		// Once the camera reports recording, the album's poll shows an alert.
		camera.setRecording(true);
		Flows.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = Flows.latestDialog();
				// The recording alert is told apart by its alert text view.
				return d != null && d.isShowing() && d.findViewById(R.id.item_alert_dialog_text) != null;
			}
		});
		Dialog alert = Flows.latestDialog();
		assertEquals(album.getString(R.string.ID_InRecording),
				((TextView) alert.findViewById(R.id.item_alert_dialog_text)).getText().toString());
		Flows.click(alert, R.id.item_alert_dialog_ok);
		waitForCameraList();
	}

	private void waitForCameraList() {
		Flows.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return phone.isFinishing();
			}
		});
		Intent next;
		do {
			// Started intents are taken from the application's shadow one by one until the camera
			// list's turns up; other starts may come before it, and null ends the loop.
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (next != null && !CameraCloudNScanListActivity.class.getName().equals(next.getComponent().getClassName()));
		assertNotNull(next);
		assertTrue(album.isFinishing());
		// The login status is cleared on the way out.
		assertFalse(((com.GalsaRio.smartphone.SmartphoneApplication) album.getApplication()).isLoginStatus());
	}

	@Test
	public void homeGoesBackToTheCameraListAndLogsOut() {
		// The left header button leaves the album the same way as the recording alert's OK.
		phone.getLeftButton().performClick();
		waitForCameraList();
	}

	@Test
	public void backAsksBeforeLeaving() {
		phone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog ask = Flows.latestDialog();
		assertTrue(ask.isShowing());
		String appName = ((com.GalsaRio.smartphone.SmartphoneApplication) album.getApplication()).getAppName();
		// The exit question holds the application's app name.
		assertEquals(String.format(album.getString(R.string.ID_AskExitNoteWiFiSetup), appName),
				((TextView) ask.findViewById(R.id.item_message_dialog_text)).getText().toString());
		Flows.click(ask, R.id.item_message_dialog_cancel);
		assertFalse(ask.isShowing());
		// Cancel keeps the album open.
		assertFalse(album.isFinishing());
	}
}
