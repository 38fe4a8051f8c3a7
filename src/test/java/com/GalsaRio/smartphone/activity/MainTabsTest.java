/*
 * Drives the app's main screen after a direct login through Robolectric, checking that the bottom
 * tabs swap the page shown in the container, that the View page loads and then replaces the camera
 * picture, that the lullaby dialog changes what the camera plays, and that Back asks before
 * logging out. Each test starts from Flows.loginDirect in setUp and reaches the embedded pages
 * through the main activity's LocalActivityManager. Most checks wait on a condition through
 * Flows.waitUntil instead of asserting at once, because the pages change state some time after a
 * tap. The camera's lullaby state is read back through the application's camera service. The
 * logout test also calls the camera's Status URL directly with the old session key.
 */
package com.GalsaRio.smartphone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.GalsaRio.smartphone.Flows;
import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.album.AlbumActivity;
import com.GalsaRio.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.GalsaRio.smartphone.activity.preview.Preview8Activity;
import com.GalsaRio.smartphone.activity.setup.MusicListActivity;
import com.GalsaRio.smartphone.activity.setup.SetupAllActivity;
import com.Jalvotro.smartphone.ApiConstant;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.item.ItemContainer;
import com.Jalvotro.smartphone.item.ItemTab;
import com.Jalvotro.smartphone.pojo.CameraStatus;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The main tabs after a direct login from the start (launcher, the camera stand-in's AP, its
 * password): PhoneMainActivity's bottom tabs, the View page (Preview8Activity) with the camera's
 * picture and its lullaby dialog, Back and the exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

	/**
	 * Built fresh for each test by setUp; every helper reads its pages and tabs from this
	 * activity.
	 */
	private PhoneMainActivity main;
	/**
	 * Owns the embedded pages; current() and preview() look them up here, so both depend on setUp
	 * having run.
	 */
	private LocalActivityManager pages;

	@Before
	public void setUp() {
		main = Flows.loginDirect();
		pages = main.getLocalActivityManager();
	}

	/** The View page's 1 s picture refresh stops with the test (it would post into the next one). */
	@After
	public void tearDown() {
		// Skipped once the activity is finishing, as after the logout test, so pause is only
		// driven through a live activity.
		if (!main.isFinishing())
			Flows.controller(main).pause();
	}

	/** The page shown in the container. */
	private Activity current() {
		return pages.getCurrentActivity();
	}

	/**
	 * Looks the View page up by its class name; getActivity gives null if no page was started
	 * under that id.
	 */
	private Preview8Activity preview() {
		return (Preview8Activity) pages.getActivity(Preview8Activity.class.getName());
	}

	/**
	 * The cast holds only for the bottom tab ids, whose views are ItemTab.
	 */
	private ItemTab tab(int id) {
		return (ItemTab) main.findViewById(id);
	}

	/** The camera's lullaby, asked through the app's own session. */
	private CameraStatus cameraStatus() throws Exception {
		// Goes through the application's camera service rather than the dialog, so the asserts
		// check the camera's state and not what the UI shows.
		return ((SmartphoneApplication) main.getApplication()).getCameraService().getCameraStatus(Constants.PAGE.VIEW);
	}

	/**
	 * A tap on a tab once the page shown takes tab changes (the album and setup pages ignore them
	 * until their start-up settles: their canChangeTabFlag), then the page of that tab.
	 */
	private void switchTo(int tabId, final Class<? extends Activity> page) {
		// Captured before the click, so the first wait tests the page that has to accept the
		// change, not the target page.
		final Activity from = current();
		Flows.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The View page is accepted without reading any flag; for any other page the
				// private canChangeTabFlag is read by reflection and unboxed, so a page without
				// that field fails the test.
				return from instanceof Preview8Activity
						|| (Boolean) ReflectionHelpers.getField(from, "canChangeTabFlag");
			}
		});
		// The click comes only after the wait; a tap the page drops would leave the second wait
		// unable to see the target page.
		Flows.click(main, tabId);
		Flows.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// isInstance also accepts subclasses of the expected page class.
				return page.isInstance(current());
			}
		});
	}

	@Test
	public void bottomTabsSwitchPagesAndTheHighlightFollows() {
		// After login the View page is shown first and its tab is highlighted.
		assertTrue(current() instanceof Preview8Activity);
		assertTrue(tab(R.id.SmarkPhone_ViewTab).isSelected());
		// the View page gives the group to the application (the album and setup logouts finish it)
		assertSame(main, ((SmartphoneApplication) main.getApplication()).getPhoneMainActivity());

		switchTo(R.id.SmarkPhone_AlbumTab, AlbumActivity.class);
		assertTrue(tab(R.id.SmarkPhone_AlbumTab).isSelected());
		assertFalse(tab(R.id.SmarkPhone_ViewTab).isSelected());
		ItemContainer container = (ItemContainer) main.findViewById(R.id.SmarkPhone_ContainerView);
		// The container's first child is the current page's decor view, so a switch replaces the
		// hosted view and does not just move the highlight.
		assertSame(current().getWindow().getDecorView(), container.getChildAt(0));

		switchTo(R.id.SmarkPhone_setUpTab, SetupAllActivity.class);
		assertTrue(tab(R.id.SmarkPhone_setUpTab).isSelected());
		assertFalse(tab(R.id.SmarkPhone_AlbumTab).isSelected());
		assertSame(current().getWindow().getDecorView(), container.getChildAt(0));

		switchTo(R.id.SmarkPhone_ViewTab, Preview8Activity.class);
		assertTrue(tab(R.id.SmarkPhone_ViewTab).isSelected());
		assertFalse(tab(R.id.SmarkPhone_setUpTab).isSelected());
		// Back on View, the header title is the app name again.
		assertEquals(main.getString(R.string.app_name), ((TextView) main.findViewById(R.id.ItemHeader_Title)).getText().toString());
		// A single child proves the album and setup views were removed, not stacked under the View
		// page.
		assertEquals(1, container.getChildCount());
		assertSame(current().getWindow().getDecorView(), container.getChildAt(0));
	}

	@Test
	public void theViewPageShowsTheCamerasPictureAndRefreshesIt() {
		// setUp leaves the View page current, so no tab switch is needed first.
		final ImageView view = (ImageView) preview().findViewById(R.id.PagePreview_CamerView);
		Flows.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The wait passes only once an ImageView drawable is a BitmapDrawable, that is,
				// once a decoded picture is in place.
				return view.getDrawable() instanceof BitmapDrawable;
			}
		});
		// Kept by reference: the last wait passes only when a different Drawable object is
		// installed, even if it shows the same picture.
		final Drawable first = view.getDrawable();
		Bitmap picture = ((BitmapDrawable) first).getBitmap();
		// the stand-in's picture is 160 x 120
		assertEquals(160, picture.getWidth());
		assertEquals(120, picture.getHeight());
		Flows.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return view.getDrawable() != first;
			}
		});
	}

	@Test
	public void aLullabyPickedInThePreviewsDialogPlaysOnTheCamera() throws Exception {
		Flows.click(preview(), R.id.PagePreview_MusicButton);
		final Dialog dialog = Flows.latestDialog();
		final ListView list = (ListView) dialog.findViewById(R.id.MusicList_ListView);
		// The dialog lists six songs.
		assertEquals(6, list.getAdapter().getCount());
		// the stand-in starts stopped on song 1: the dialog marks it
		Flows.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// List positions start at 0 while the camera numbers songs from 1, so position 0
				// is song "1", position 2 below is song "3" and position 4 is song "5".
				return checked(list, 0);
			}
		});

		// The view, position and id are all given, with the id equal to the position.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Flows.waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "3".equals(cameraStatus().getLullabySong());
			}
		});
		CameraStatus status = cameraStatus();
		// Picking a song while stopped starts play on the camera in ONE mode.
		assertEquals("ON", status.getLullabyPlay());
		assertEquals("ONE", status.getLullabyMode());
		assertTrue(checked(list, 2));

		// playing now: another song only changes the camera's setup
		list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
		Flows.waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "5".equals(cameraStatus().getLullabySong());
			}
		});
		// The second pick leaves play ON; only the song changes.
		assertEquals("ON", cameraStatus().getLullabyPlay());
		Flows.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions are needed: the new row is ticked and the old one cleared, so
				// the list keeps a single choice.
				return checked(list, 4) && !checked(list, 2);
			}
		});
		Flows.click(dialog, R.id.musiclist_ok);
		// OK closes the dialog at once, without a wait.
		assertFalse(dialog.isShowing());
	}

	private static boolean checked(ListView list, int position) {
		// A new row view is built with no convertView, so the radio shows the adapter's current
		// state and not a stale row on screen.
		RadioButton radio = (RadioButton) list.getAdapter().getView(position, null, list).findViewById(R.id.ItemRowMusic_Radio);
		return radio.isChecked();
	}

	@Test
	public void theMusicListButtonStartsTheLullabyListForAResult() {
		Flows.click(preview(), R.id.PagePreview_MusiclistButton);
		// The request is read from the main activity's shadow, where this test expects the View
		// page's start-for-result to be recorded.
		Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MusicListActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void backAsksToExitCancelStaysOkLogsOutToTheCameraList() throws Exception {
		SmartphoneApplication app = (SmartphoneApplication) main.getApplication();
		// Kept before logging out, so the camera can be asked about this exact session after the
		// app drops it.
		String session = app.getSessionKey();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog ask = Flows.latestDialog();
		assertTrue(ask.isShowing());
		Flows.click(ask, R.id.item_message_dialog_cancel);
		assertFalse(ask.isShowing());
		assertFalse(main.isFinishing());
		// The session still answers after Cancel.
		assertNotNull(cameraStatus());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		final Dialog again = Flows.latestDialog();
		// A second Back builds a new dialog instance instead of reshowing the one that was
		// cancelled.
		assertNotSame(ask, again);
		Flows.click(again, R.id.item_message_dialog_ok);
		Flows.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return main.isFinishing();
			}
		});
		// After OK the next activity started is the camera list.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(CameraCloudNScanListActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(app.isLoginStatus());
		// the camera ended the session too
		String reply = read(ApiConstant.SP_DOMAIN + "/Status?page=VIEW&session=" + session);
		assertTrue(reply, reply.contains("<ErrorCode>-10</ErrorCode>"));
	}

	private static String read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			// With "\\A" as delimiter, next() returns the whole body as one token; an empty body
			// makes next() throw NoSuchElementException.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}
}
