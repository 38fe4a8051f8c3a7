/*
 * Runs the whole cloud pairing from a fresh launch. openCloudPreview goes from an empty Cloud tab
 * to the add screen, types the camera's Wi-Fi ID, returns to the list, waits until the row is
 * online and the app holds the CameraComm link, then logs in with the camera's password and
 * returns the started PreviewATCCloudActivity. The tests then check the picture, the tab switch to
 * CloudSetupAllActivity and back, saving a setting to the camera, and leaving to the list. Leaving
 * must release the link, drop it from the application and restart the list with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.GalsaRio.smartphone.activity.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.GalsaRio.smartphone.Flows;
import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.StandIns;
import com.GalsaRio.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.GalsaRio.smartphone.activity.setup.AddCloudCameraActivity;
import com.GalsaRio.smartphone.activity.setup.CloudSetupAllActivity;
import com.Jalvotro.smartphone.ApiConstant;
import com.chicony.jalvotro.libraries.CameraComm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.camera.CameraStandIn;

/**
 * The cloud pair from the program's start: the launcher, the Cloud tab, the stand-in
 * camera added as a cloud camera (through AddCloudCameraActivity), online on the CameraComm
 * stand-in, its password typed into the list's dialog, then PreviewATCCloudActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudPairTest {
	/**
	 * A fresh camera for each test, set in setUp, whose password, Wi-Fi ID and settings the tests
	 * read.
	 */
	private CameraStandIn camera;

	@Before
	public void setUp() {
		camera = StandIns.camera();
	}

	private static SmartphoneApplication app() {
		return (SmartphoneApplication) RuntimeEnvironment.getApplication();
	}

	/** Launcher -> Cloud tab -> add the camera -> its row online -> password -> the cloud preview. */
	private PreviewATCCloudActivity openCloudPreview() {
		final CameraCloudNScanListActivity list = Flows.launch();
		Flows.click(list, R.id.btnCloud);
		// With no saved camera the Cloud tab shows the not-found panel, whose add button starts
		// AddCloudCameraActivity.
		Flows.click(list, R.id.CameraNotFound_add_cloud);
		AddCloudCameraActivity add = Flows.startNext(list);
		// Only the ID is typed. Description and password are left empty, and the password is typed
		// later at the list's login dialog.
		Flows.type(add, R.id.settings_account_edittext_uid, camera.getWifiId());
		Flows.click(add, R.id.settings_cam_agree);
		Flows.back(add);
		waitUntilOnline(list);
		Flows.tapRow(list, R.id.CameraCloudList_ListView, 0);
		Dialog dialog = Flows.latestDialog();
		Flows.type(dialog, R.id.item_login_dialog_password_input, camera.getPassword());
		Flows.click(dialog, R.id.item_login_dialog_ok);
		return Flows.startNext(list);
	}

	/** The camera's row online, and the list's sign-in to the cloud done (it hands the link to the app). */
	private static void waitUntilOnline(final CameraCloudNScanListActivity list) {
		final ListView rows = (ListView) list.findViewById(R.id.CameraCloudList_ListView);
		Flows.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Two rows are needed: the camera's row plus the add row. The link must also be
				// set, because the login depends on the list's cloud sign-in having finished.
				if (rows.getCount() < 2 || app().getCameraComm() == null)
					return false;
				View row = rows.getAdapter().getView(0, null, rows);
				return list.getString(R.string.ID_Online).equals(
						((TextView) row.findViewById(R.id.ItemRowCloudCamera_State)).getText().toString());
			}
		});
	}

	private static void waitForPicture(final Activity preview) {
		Flows.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The picture counts as shown only once the view holds a BitmapDrawable with an
				// actual bitmap, not a placeholder.
				ImageView picture = (ImageView) preview.findViewById(R.id.PagePreview_CamerView);
				return picture.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) picture.getDrawable()).getBitmap() != null;
			}
		});
	}

	/**
	 * On each page exactly one of the two tabs is selected, and the selected tab is the one that
	 * cannot be clicked.
	 */
	private static void assertTabs(Activity page, boolean previewSelected) {
		View previewTab = page.findViewById(R.id.Cloud_viewTab);
		View setupTab = page.findViewById(R.id.Cloud_setUpTab);
		assertEquals(previewSelected, previewTab.isSelected());
		assertEquals(!previewSelected, setupTab.isSelected());
		assertEquals("the selected tab is not clickable", !previewSelected, previewTab.isClickable());
		assertEquals(previewSelected, setupTab.isClickable());
	}

	@Test
	public void cloudPreviewShowsTheCamerasPictureThroughTheLink() {
		PreviewATCCloudActivity preview = openCloudPreview();
		// the link: the CameraComm tunnel on 127.0.0.1:CLOUD_HTTP_PORT, the camera's session
		assertNotNull(app().getCameraComm());
		// The camera's address is the loopback tunnel on CLOUD_HTTP_PORT, not the camera's own IP.
		assertEquals("127.0.0.1", app().getCamera().getIp());
		assertEquals(ApiConstant.CLOUD_HTTP_PORT, app().getCamera().getPort());
		waitForPicture(preview);
		assertEquals(View.GONE, preview.findViewById(R.id.PagePreview_CamerLoadingProgressBar).getVisibility());
		assertEquals(camera.getWifiId(), ((TextView) preview.findViewById(R.id.Cloud_HeaderItem_Title)).getText().toString());
		assertTabs(preview, true);
	}

	@Test
	public void switchingToTheSetupTabAndBack() {
		PreviewATCCloudActivity preview = openCloudPreview();
		// Switching tabs finishes the current page and starts the other one, in both directions.
		Flows.click(preview, R.id.Cloud_setUpTab);
		assertTrue(preview.isFinishing());
		CloudSetupAllActivity setup = Flows.startNext(preview);
		assertTabs(setup, false);
		Flows.click(setup, R.id.Cloud_viewTab);
		assertTrue(setup.isFinishing());
		PreviewATCCloudActivity again = Flows.startNext(setup);
		assertTabs(again, true);
		waitForPicture(again);
	}

	@Test
	public void aChangedSettingIsSavedOnTheCamera() {
		// The camera starts with Sound "ON", so the toggle must come up checked once the settings
		// are read.
		assertEquals("ON", camera.getSetting("Sound"));
		PreviewATCCloudActivity preview = openCloudPreview();
		Flows.click(preview, R.id.Cloud_setUpTab);
		final CloudSetupAllActivity setup = Flows.startNext(preview);
		final ToggleButton sound = (ToggleButton) setup.findViewById(R.id.setup_sound_on_off);
		// The toggle is enabled only after the camera's settings have been loaded, so reading
		// isChecked before that would check the default.
		Flows.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return sound.isEnabled();
			}
		});
		assertTrue("the camera's setting is read", sound.isChecked());
		Flows.click(setup, R.id.setup_sound_on_off);
		assertFalse(sound.isChecked());
		Flows.click(setup, R.id.setup_save_to_camera);
		Flows.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "OFF".equals(camera.getSetting("Sound"));
			}
		});
		// Saving changes Sound and leaves TVSystem at "60HZ" on the camera.
		assertEquals("60HZ", camera.getSetting("TVSystem"));
	}

	@Test
	public void theHeadersLeftButtonLeavesToTheCameraList() throws Exception {
		PreviewATCCloudActivity preview = openCloudPreview();
		waitForPicture(preview);
		// The link is kept before leaving, because the application drops its reference on the way
		// out.
		CameraComm link = app().getCameraComm();
		Flows.click(preview, R.id.Cloud_HeaderItem_Left_Btn);
		assertLeftToTheCameraList(preview, link);
	}

	@Test
	public void backLeavesToTheCameraList() throws Exception {
		PreviewATCCloudActivity preview = openCloudPreview();
		Flows.click(preview, R.id.Cloud_setUpTab);
		CloudSetupAllActivity setup = Flows.startNext(preview);
		CameraComm link = app().getCameraComm();
		// The system Back key on the setup page leaves the same way as the header's left button on
		// the preview.
		setup.onBackPressed();
		assertLeftToTheCameraList(setup, link);
	}

	/** The link released (no longer signed in) and dropped by the app, the camera list on top again (and working). */
	private void assertLeftToTheCameraList(Activity page, CameraComm link) throws InterruptedException {
		assertTrue(page.isFinishing());
		assertNull(app().getCameraComm());
		// GetCamerasStatus returns false once the link has been released, which shows it no longer
		// works and is not merely unreferenced.
		assertFalse("the link is released", link.GetCamerasStatus(new String[10], new String[10]));
		Intent next = org.robolectric.Shadows.shadowOf(page).peekNextStartedActivity();
		// peekNextStartedActivity leaves the intent queued, so Flows.startNext can still start the
		// list from it.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		CameraCloudNScanListActivity list = Flows.startNext(page);
		// The restarted list must sign in again and show the camera online.
		waitUntilOnline(list);
	}
}
