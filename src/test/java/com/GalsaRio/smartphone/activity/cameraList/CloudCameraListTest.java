/*
 * Drives the Cloud tab of the launcher list against saved cloud cameras. cloudTab saves two
 * records through CameraListTest.saveCameras: "A1B2C3", registered online with the CameraComm
 * link, and "ZZZZ99", unknown to it. It then waits until every status has loaded and the
 * application holds the link. The tests read rows through cloudRows, tap them, type into the login
 * dialog and follow the started activity or the CLOUDCAMERA preferences. Most results arrive
 * asynchronously, so the tests poll with Flows.waitUntil rather than asserting at once.
 */
package com.GalsaRio.smartphone.activity.cameraList;

import static com.GalsaRio.smartphone.activity.cameraList.CameraListTest.app;
import static com.GalsaRio.smartphone.activity.cameraList.CameraListTest.prefs;
import static com.GalsaRio.smartphone.activity.cameraList.CameraListTest.saveCameras;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.GalsaRio.smartphone.Flows;
import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.activity.preview.PreviewATCCloudActivity;
import com.GalsaRio.smartphone.activity.setup.AddCloudCameraActivity;
import com.Jalvotro.smartphone.ApiConstant;
import com.Jalvotro.smartphone.pojo.Camera;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The Cloud side of the camera list: the saved cloud cameras with their status through the cloud
 * link (the CameraComm stand-in, where the camera stand-in is registered as CTC-A1B2C3), opening an
 * online one, a wrong cloud password, adding (AddCloudCameraActivity) and removing a camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudCameraListTest
{
	/**
	 * The last row of the cloud list. With no saved camera it is the only row, and tapping it
	 * starts AddCloudCameraActivity.
	 */
	private static final String ADD_ROW = "Add a cloud camera";

	@Test
	public void savedCloudCamerasShowWhetherTheyAreOnline() throws Exception
	{
		CameraCloudNScanListActivity list = cloudTab();
		// Nursery is "A1B2C3", which the link reports online. Garage is "ZZZZ99", which it reports
		// offline.
		assertEquals("[Nursery Online, Garage Offline, " + ADD_ROW + "]", cloudRows(list).toString());
	}

	@Test
	public void anOnlineCameraOpensThroughTheCloudLink() throws Exception
	{
		CameraCloudNScanListActivity list = cloudTab();
		Flows.tapRow(list, R.id.CameraCloudList_ListView, 0);
		Dialog dialog = Flows.latestDialog();
		assertEquals("Nursery", Flows.text(dialog, R.id.item_login_dialog_title));
		Flows.type(dialog, R.id.item_login_dialog_password_input, "12345678");
		Flows.click(dialog, R.id.item_login_dialog_ok);

		// A one-slot array, because the lambda may only capture effectively final variables but
		// must keep the intent it polled.
		final Intent[] next = new Intent[1];
		Flows.waitUntil(() -> (next[0] = shadowOf(list).getNextStartedActivity()) != null);
		assertEquals(PreviewATCCloudActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("CLOUD", app().getCurrentMode());
		// After a cloud login, SP_DOMAIN points at the loopback tunnel on CLOUD_HTTP_PORT.
		assertEquals("http://127.0.0.1:" + ApiConstant.CLOUD_HTTP_PORT, ApiConstant.SP_DOMAIN);
		assertTrue(app().getSessionKey().length() > 0);
	}

	@Test
	public void aWrongCloudPasswordAsksAgain() throws Exception
	{
		CameraCloudNScanListActivity list = cloudTab();
		Camera earlier = new Camera(); // the camera of an earlier cloud session: Garage, on the same loopback IP (only compared)
		earlier.setIp("127.0.0.1");
		app().setCamera(earlier);
		app().setCameraID("ZZZZ99");
		Flows.tapRow(list, R.id.CameraCloudList_ListView, 0);
		Dialog dialog = Flows.latestDialog();
		Flows.type(dialog, R.id.item_login_dialog_password_input, "wrongpass1");
		Flows.click(dialog, R.id.item_login_dialog_ok);

		// A wrong cloud password ends in this toast and the same login dialog, with no activity
		// started.
		Flows.waitUntil(() -> "Connect camera wrong password !".equals(ShadowToast.getTextOfLatestToast()));
		dialog = Flows.latestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Nursery", Flows.text(dialog, R.id.item_login_dialog_title));
		assertEquals(null, shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void aCloudCameraIsAddedAndTheListReloads() throws Exception
	{
		CameraCloudNScanListActivity list = Flows.launch();
		Flows.click(list, R.id.btnCloud);
		// No cameras are saved here, so the single row is the add row.
		Flows.waitUntil(() -> cloudRows(list).size() == 1);
		Flows.tapRow(list, R.id.CameraCloudList_ListView, 0);
		AddCloudCameraActivity add = Flows.startNext(list);

		// Three refused IDs. The empty ID needs a value, "ab1" is 3 characters (below 4), and
		// "ab-cd" is rejected as invalid. Each pair's second string names the failing case in the
		// assertion message.
		String[][] wrong = { { "", "ID_NeedCameraID" }, { "ab1", "ID_CameraIDLength4to32" }, { "ab-cd", "ID_InvalidCameraID" } };
		int[] messages = { R.string.ID_NeedCameraID, R.string.ID_CameraIDLength4to32, R.string.ID_InvalidCameraID };
		for (int i = 0; i < wrong.length; i++)
		{
			Flows.type(add, R.id.settings_account_edittext_uid, wrong[i][0]);
			Flows.click(add, R.id.settings_cam_agree);
			assertEquals(wrong[i][1], add.getString(messages[i]), ShadowToast.getTextOfLatestToast());
		}
		// The full access-point name is accepted here. It is saved as "A1B2C3", without its "TC-"
		// prefix.
		Flows.type(add, R.id.settings_account_edittext_uid, "TC-A1B2C3");
		Flows.type(add, R.id.settings_account_edittext_description, "Nursery");
		Flows.type(add, R.id.settings_account_edittext_password, "12345678");
		Flows.click(add, R.id.settings_cam_agree);
		assertTrue(add.isFinishing());
		JSONArray saved = new JSONArray(prefs().getString("CLOUDCAMERA", "[]"));
		assertEquals("A1B2C3", saved.getJSONObject(0).getString("CameraID"));
		assertEquals("Nursery", saved.getJSONObject(0).getString("CameraName"));

		// Leaving the add screen returns to the same list, still on the Cloud tab, which then
		// reloads its rows from preferences.
		assertEquals(list, Flows.back(add));
		assertTrue(((android.widget.ToggleButton) list.findViewById(R.id.btnCloud)).isChecked());
		Flows.waitUntil(() -> cloudRows(list).toString().equals("[Nursery Online, " + ADD_ROW + "]"));
	}

	@Test
	public void aCloudCameraIsRemoved() throws Exception
	{
		CameraCloudNScanListActivity list = cloudTab();
		ListView view = (ListView) list.findViewById(R.id.CameraCloudList_ListView);
		// Row 1 is Garage. Its edit control opens a delete confirmation, which arrives
		// asynchronously.
		view.getAdapter().getView(1, null, view).findViewById(R.id.ItemRowCloudCamera_Edit).performClick();
		Flows.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.ID_AskDeleteCamera), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Confirming removes Garage from both the list and the saved JSON, leaving one record.
		Flows.waitUntil(() -> cloudRows(list).toString().equals("[Nursery Online, " + ADD_ROW + "]"));
		assertEquals(1, new JSONArray(prefs().getString("CLOUDCAMERA", "[]")).length());
	}

	/** The launcher with two saved cloud cameras (the stand-in and an unknown one), on the Cloud tab, statuses in. */
	private static CameraCloudNScanListActivity cloudTab() throws Exception
	{
		// Both records have empty passwords and Checked "false", so a password must be typed to
		// open either one.
		saveCameras("A1B2C3", "Nursery", "", "false", "ZZZZ99", "Garage", "", "false");
		CameraCloudNScanListActivity list = Flows.launch();
		Flows.click(list, R.id.btnCloud);
		// the statuses, and the sign-in done (the list's cloud link handed to the application)
		Flows.waitUntil(() -> !cloudRows(list).toString().contains("Searching") && cloudRows(list).size() == 3
				&& app().getCameraComm() != null);
		return list;
	}

	static List<String> cloudRows(CameraCloudNScanListActivity list)
	{
		return CameraListTest.rows(list, R.id.CameraCloudList_ListView, R.id.ItemRowCloudCamera_Name, R.id.ItemRowCloudCamera_State);
	}
}
