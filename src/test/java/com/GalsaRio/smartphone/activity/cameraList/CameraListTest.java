/*
 * Drives the launcher's camera list under Robolectric, one scenario per test. Each test sets up
 * what it needs through app() and saveCameras, then works the screen through Flows: it launches
 * the list, clicks views, feeds Wi-Fi scans and joins, and follows the activity started next.
 * Results are checked on views, toasts, the latest dialog, the phone's configured Wi-Fi networks
 * and the saved CLOUDCAMERA JSON. The static helpers app, prefs, saveCameras and rows are shared
 * with CloudCameraListTest, which imports or calls them.
 */
package com.GalsaRio.smartphone.activity.cameraList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.wifi.WifiConfiguration;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.GalsaRio.smartphone.Flows;
import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.PhoneMainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.camera.CameraStandIn;

/**
 * The Direct side of the camera list that starts the app: start-up and layouts, tabs, the camera
 * access points the scan finds, joining one, logging in (and the first set-up of an open camera),
 * the exit dialog, the debug mode, the power frequency and language sent at login.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraListTest
{
	/**
	 * The camera's access-point name. Saved records and the cloud add screen use the part after
	 * "TC-", so "A1B2C3" is the CameraID the tests expect back.
	 */
	private static final String SSID = "TC-A1B2C3";

	@Test
	public void startsOnTheWizardPanelThenFollowsTheMode()
	{
		// With no mode set on the application, neither tab is checked and the wizard panel shows
		// in place of the tab bar.
		CameraCloudNScanListActivity list = Flows.launch();
		assertEquals(View.VISIBLE, list.findViewById(R.id.tabLL_wizard).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.tabLL).getVisibility());
		assertFalse(((ToggleButton) list.findViewById(R.id.btnDirect)).isChecked());
		assertFalse(((ToggleButton) list.findViewById(R.id.btnCloud)).isChecked());
		assertEquals(View.INVISIBLE, list.findViewById(R.id.list_finder_bg_LL).getVisibility());

		// The mode is read at launch, so each new mode needs a fresh launch before the matching
		// tab comes up checked.
		app().setCurrentMode("DIRECT");
		list = Flows.launch();
		assertTrue(((ToggleButton) list.findViewById(R.id.btnDirect)).isChecked());
		assertEquals(View.VISIBLE, list.findViewById(R.id.tabLL).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.CameraAPList_ListView).getVisibility());

		app().setCurrentMode("CLOUD");
		list = Flows.launch();
		assertTrue(((ToggleButton) list.findViewById(R.id.btnCloud)).isChecked());
		assertEquals(View.VISIBLE, list.findViewById(R.id.tabLL_cloud).getVisibility());
	}

	@Test
	public void tabsSwitchBetweenDirectAndCloud()
	{
		CameraCloudNScanListActivity list = Flows.launch();
		// Cloud and Direct act as a pair: checking one unchecks the other and swaps which list is
		// visible.
		Flows.click(list, R.id.btnCloud);
		assertTrue(((ToggleButton) list.findViewById(R.id.btnCloud)).isChecked());
		assertFalse(((ToggleButton) list.findViewById(R.id.btnDirect)).isChecked());
		assertEquals(View.VISIBLE, list.findViewById(R.id.tabLL_cloud).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.CameraCloudList_ListView).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.CameraAPList_ListView).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.TabLL_R).getVisibility());

		Flows.click(list, R.id.btnDirect);
		assertTrue(((ToggleButton) list.findViewById(R.id.btnDirect)).isChecked());
		assertFalse(((ToggleButton) list.findViewById(R.id.btnCloud)).isChecked());
		assertEquals(View.VISIBLE, list.findViewById(R.id.tabLL).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.CameraAPList_ListView).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.CameraCloudList_ListView).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.TabLL_L).getVisibility());
		// The Direct list already holds a row for SSID without any rescan in this test. Its state
		// text is visible, so rows() appends it.
		assertEquals("[TC-A1B2C3 Available]", apRows(list).toString());
	}

	@Test
	public void rescanListsCameraAccessPointsConnectedFirstThenBySignal()
	{
		CameraCloudNScanListActivity list = Flows.launch();
		Flows.click(list, R.id.btnDirect);
		Flows.joinWifi(SSID);
		// An empty scan. The rescan click then shows the finding panel with the scanning text,
		// because no results have arrived yet.
		Flows.setScan(); // the scan runs: nothing found yet
		Flows.click(list, R.id.CameraNotFound_rescan);
		assertEquals(View.VISIBLE, list.findViewById(R.id.CameraFinding_layout).getVisibility());
		assertEquals(list.getString(R.string.ID_Scanning), ((TextView) list.findViewById(R.id.txtLoading)).getText().toString());

		Flows.setScan(Flows.scanResult("TC-WEAK01", Flows.SECURED, -80), Flows.scanResult(SSID, Flows.SECURED, -70),
				Flows.scanResult(Flows.HOME_SSID, Flows.SECURED, -30), Flows.scanResult("TC-NEAR01", Flows.SECURED, -40));
		Flows.sendScanResults();
		assertEquals("[TC-A1B2C3 Connected, TC-NEAR01 Available, TC-WEAK01 Available]", apRows(list).toString());
		assertEquals(View.VISIBLE, list.findViewById(R.id.CameraAPList_ListView).getVisibility());
	}

	@Test
	public void aScanWithoutCamerasShowsTheNotFoundPanel()
	{
		CameraCloudNScanListActivity list = Flows.launch();
		Flows.click(list, R.id.btnDirect);
		// Only the home network is in the scan, so the list stays empty and the not-found panel
		// and toast appear.
		Flows.setScan(Flows.scanResult(Flows.HOME_SSID, Flows.SECURED, -30));
		Flows.click(list, R.id.CameraNotFound_rescan); // Robolectric's startScan sends the results broadcast
		assertEquals(View.VISIBLE, list.findViewById(R.id.CameraNotFound_layout).getVisibility());
		assertEquals("[]", apRows(list).toString());
		assertEquals(list.getString(R.string.ID_NoCameraDetected), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void joiningACameraAskesForA8To32CharacterPassword()
	{
		CameraCloudNScanListActivity list = Flows.launch();
		Flows.click(list, R.id.btnDirect);
		Flows.tapRow(list, R.id.CameraAPList_ListView, 0);
		Dialog dialog = Flows.latestDialog();
		assertEquals(SSID, Flows.text(dialog, R.id.item_login_dialog_title));
		// "short" has 5 characters. It is refused with a toast, no network is configured and the
		// dialog stays open for another try.
		Flows.type(dialog, R.id.item_login_dialog_password_input, "short");
		Flows.click(dialog, R.id.item_login_dialog_ok);
		assertEquals(list.getString(R.string.ID_PasswordLength8to63), ShadowToast.getTextOfLatestToast());
		assertTrue(configuredSsids().isEmpty());

		dialog = Flows.latestDialog();
		assertTrue(dialog.isShowing());
		// Eight characters are accepted. The network is configured with both SSID and key in
		// quotes, the way WifiConfiguration stores them.
		Flows.type(dialog, R.id.item_login_dialog_password_input, "12345678");
		Flows.click(dialog, R.id.item_login_dialog_ok);
		assertEquals("Connecting to " + SSID, ShadowToast.getTextOfLatestToast());
		assertEquals("[\"" + SSID + "\" \"12345678\"]", configuredSsids().toString());
	}

	@Test
	public void aWrongWifiKeyAlertsOnTheSecondFailureAndAsksAgain()
	{
		CameraCloudNScanListActivity list = Flows.launch();
		Flows.click(list, R.id.btnDirect);
		Flows.tapRow(list, R.id.CameraAPList_ListView, 0);
		Dialog dialog = Flows.latestDialog();
		Flows.type(dialog, R.id.item_login_dialog_password_input, "wrongkey1");
		Flows.click(dialog, R.id.item_login_dialog_ok);
		// One authentication failure does not replace the login dialog. Only the second failure
		// brings up the incorrect-password alert.
		Flows.failWifiAuthentication();
		assertEquals(dialog, Flows.latestDialog()); // one failure: no alert yet
		Flows.failWifiAuthentication();
		Dialog alert = Flows.latestDialog();
		assertEquals(list.getString(R.string.ID_IncorrectPassword), Flows.text(alert, R.id.item_alert_dialog_text));
		// Dismissing the alert brings back the login dialog for the same SSID.
		Flows.click(alert, R.id.item_alert_dialog_ok);
		assertEquals(SSID, Flows.text(Flows.latestDialog(), R.id.item_login_dialog_title));
		assertTrue(Flows.latestDialog().isShowing());
	}

	@Test
	public void aRememberedPasswordJoinsAndLogsInWithoutAsking() throws Exception
	{
		// One saved camera: ID "A1B2C3", name SSID, password "12345678", Checked "true". Tapping
		// its row then configures the network with that password and shows no dialog.
		saveCameras("A1B2C3", SSID, "12345678", "true");
		CameraCloudNScanListActivity list = Flows.launch();
		Flows.click(list, R.id.btnDirect);
		Flows.tapRow(list, R.id.CameraAPList_ListView, 0);
		assertEquals("[\"" + SSID + "\" \"12345678\"]", configuredSsids().toString());
		Flows.joinWifi(SSID);
		PhoneMainActivity main = Flows.startNext(list);
		assertNotNull(main);
		// The password reaches the application from the saved record, not from typing.
		assertEquals("12345678", app().getCameraPassword());
	}

	@Test
	public void loggingInStartsPhoneMainActivity() throws Exception
	{
		// After the login, the camera ID is the full SSID, while the saved record holds "A1B2C3",
		// the part after "TC-".
		PhoneMainActivity main = Flows.loginDirect();
		assertNotNull(main);
		assertEquals(SSID, app().getCameraID());
		assertTrue(app().getSessionKey().length() > 0);
		JSONArray saved = new JSONArray(prefs().getString("CLOUDCAMERA", "[]"));
		assertEquals("A1B2C3", saved.getJSONObject(0).getString("CameraID"));
	}

	@Test
	public void aWrongPasswordAlertsAndAsksAgain()
	{
		CameraCloudNScanListActivity list = Flows.launch();
		Flows.click(list, R.id.btnDirect);
		Flows.tapRow(list, R.id.CameraAPList_ListView, 0);
		Dialog dialog = Flows.latestDialog();
		Flows.type(dialog, R.id.item_login_dialog_password_input, "wrongpass1");
		Flows.click(dialog, R.id.item_login_dialog_ok);
		// The key is accepted at the Wi-Fi level, because the join succeeds. The wrong password
		// only fails at the camera login, and that result arrives asynchronously, so the test
		// polls for the alert.
		Flows.joinWifi(SSID);
		Flows.waitUntil(() -> Flows.latestDialog().findViewById(R.id.item_alert_dialog_text) != null
				&& list.getString(R.string.ID_IncorrectPassword).equals(Flows.text(Flows.latestDialog(), R.id.item_alert_dialog_text)));
		Dialog alert = Flows.latestDialog();

		Flows.click(alert, R.id.item_alert_dialog_ok);
		dialog = Flows.latestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(SSID, Flows.text(dialog, R.id.item_login_dialog_title));
		Flows.type(dialog, R.id.item_login_dialog_password_input, "12345678");
		Flows.click(dialog, R.id.item_login_dialog_ok);
		assertNotNull(Flows.<PhoneMainActivity>startNext(list));
	}

	@Test
	public void theFirstSetUpOfAnOpenCameraGivesItTheNewPassword() throws Exception
	{
		app().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE; // a debug build: the app logs
		CameraCloudNScanListActivity list = Flows.launch(false);
		CameraStandIn camera = CameraStandIn.get();
		// An empty camera password makes the row open the new-password dialog instead of the login
		// dialog.
		camera.setPassword("");
		Flows.click(list, R.id.btnDirect);
		Flows.tapRow(list, R.id.CameraAPList_ListView, 0);
		Dialog dialog = Flows.latestDialog();
		Flows.type(dialog, R.id.item_dialog_new_password, "newpass99");
		// "newpass99" and "newpass98" differ, so the mismatch toast shows and the dialog is
		// offered again.
		Flows.type(dialog, R.id.item_dialog_confirm, "newpass98");
		Flows.click(dialog, R.id.item_message_dialog_ok);
		assertEquals(list.getString(R.string.ID_InconsistentPassword), ShadowToast.getTextOfLatestToast());

		dialog = Flows.latestDialog();
		Flows.type(dialog, R.id.item_dialog_new_password, "newpass99");
		Flows.type(dialog, R.id.item_dialog_confirm, "newpass99");
		Flows.click(dialog, R.id.item_message_dialog_ok);
		// The camera still has no password, so its network is configured with a null key, that is,
		// joined open.
		assertEquals("[\"" + SSID + "\" null]", configuredSsids().toString());
		Flows.joinWifi(SSID);
		assertNotNull(Flows.<PhoneMainActivity>startNext(list));
		assertEquals("newpass99", camera.getPassword());
		// After login the camera holds the new password and the application records that a first
		// password was set.
		assertTrue(app().getFirstSetPasswordFalg());
		// the login's session key stays out of the log
		List<String> logged = new ArrayList<String>();
		// Collects only the log lines of the login's session entry. The expected single line
		// carries "***" where the session value would be.
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			if (item.msg.startsWith("CameraInfo LoginCamera Session"))
				logged.add(item.msg);
		assertEquals("[CameraInfo LoginCamera Session >>> ***]", logged.toString());
	}

	@Test
	public void backAsksBeforeExiting()
	{
		CameraCloudNScanListActivity list = Flows.launch();
		// The Back key returns false and only shows the exit question. Cancel closes the question
		// and leaves the list running.
		assertFalse(list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog dialog = Flows.latestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(String.format(list.getString(R.string.ID_AskExitNoteWiFiSetup), list.getString(R.string.app_name)),
				Flows.text(dialog, R.id.item_message_dialog_text));
		Flows.click(dialog, R.id.item_message_dialog_cancel);
		assertFalse(dialog.isShowing());
		assertFalse(list.isFinishing());
	}

	@Test
	public void sevenQuickTapsOnTheVersionTurnOnDebugMode()
	{
		CameraCloudNScanListActivity list = Flows.launch();
		// Six taps leave debug mode off. The seventh switches it on and shows the debug toast.
		for (int i = 0; i < 6; i++)
			Flows.click(list, R.id.opening_ver_num);
		assertFalse(app().getIsDebug());
		Flows.click(list, R.id.opening_ver_num);
		assertTrue(app().getIsDebug());
		assertEquals("DEBUG- debug option is ON", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theCountrysPowerFrequencyAndThePhonesLanguageGoToTheCameraAtLogin() throws Exception
	{
		// Locale.setDefault is JVM-wide, so the previous default is restored in finally to keep it
		// from leaking into later tests.
		Locale before = Locale.getDefault();
		try
		{
			Context context = RuntimeEnvironment.getApplication();
			// Network country "de" is what the list turns into "50HZ".
			shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("de");
			Locale.setDefault(Locale.ITALY); // a language the app does not map: the camera gets English
			CameraCloudNScanListActivity list = Flows.launch();
			CameraStandIn camera = CameraStandIn.get();
			// mPowerFrequencyInMobileLocale is private and filled asynchronously, so reflection
			// reads it and the test waits for "50HZ" before it logs in.
			final Field frequency = CameraCloudNScanListActivity.class.getDeclaredField("mPowerFrequencyInMobileLocale");
			frequency.setAccessible(true);
			final CameraCloudNScanListActivity screen = list;
			Flows.waitUntil(() -> "50HZ".equals(frequency.get(screen)));
			Flows.click(list, R.id.btnDirect);
			Flows.tapRow(list, R.id.CameraAPList_ListView, 0);
			Dialog dialog = Flows.latestDialog();
			Flows.type(dialog, R.id.item_login_dialog_password_input, camera.getPassword());
			Flows.click(dialog, R.id.item_login_dialog_ok);
			Flows.joinWifi(SSID);
			Flows.startNext(list);
			// The camera receives the frequency derived from "de" and "EN" for the Italian locale.
			assertEquals("50HZ", camera.getSetting("TVSystem"));
			assertEquals("EN", camera.getSetting("LANGUAGE"));
		}
		finally
		{
			Locale.setDefault(before);
		}
	}

	// ---- helpers

	static SmartphoneApplication app()
	{
		// The Robolectric application cast to the app's own type, so its session state can be set
		// and read.
		return (SmartphoneApplication) RuntimeEnvironment.getApplication();
	}

	static android.content.SharedPreferences prefs()
	{
		// The same preferences file the app writes CLOUDCAMERA to, as
		// loggingInStartsPhoneMainActivity reads back. The name must match exactly as written.
		return RuntimeEnvironment.getApplication().getSharedPreferences("SMARTPHNOE_", Context.MODE_PRIVATE);
	}

	/** Saved cameras, as the app keeps them: (CameraID, CameraName, Password, Checked) per camera. */
	static void saveCameras(String... fields) throws Exception
	{
		// Takes fields in groups of four per camera. Eight fields make two objects. A count that
		// is not a multiple of four throws ArrayIndexOutOfBoundsException at fields[i + 3].
		JSONArray cameras = new JSONArray();
		for (int i = 0; i < fields.length; i += 4)
			cameras.put(new org.json.JSONObject().put("CameraID", fields[i]).put("CameraName", fields[i + 1])
					.put("Password", fields[i + 2]).put("Checked", fields[i + 3]));
		// commit() writes synchronously, so the list launched next already sees the cameras.
		prefs().edit().putString("CLOUDCAMERA", cameras.toString()).commit();
	}

	/** The rows of a list as the adapter draws them: "name state". */
	static List<String> rows(CameraCloudNScanListActivity list, int listId, int nameId, int stateId)
	{
		ListView view = (ListView) list.findViewById(listId);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++)
		{
			// getView with a null convertView builds a fresh row, so each row reflects the
			// adapter's data at the moment of the call.
			View row = view.getAdapter().getView(i, null, view);
			TextView state = (TextView) row.findViewById(stateId);
			// The state is appended only while visible. A row reads "Nursery Online" or just
			// "Nursery".
			rows.add(((TextView) row.findViewById(nameId)).getText()
					+ (state.getVisibility() == View.VISIBLE ? " " + state.getText() : ""));
		}
		return rows;
	}

	static List<String> apRows(CameraCloudNScanListActivity list)
	{
		return rows(list, R.id.CameraAPList_ListView, R.id.ItemRowCameraAP_SSID, R.id.ItemRowCameraAP_State);
	}

	/** The phone's configured Wi-Fi networks: SSID and key. */
	static List<String> configuredSsids()
	{
		List<String> ssids = new ArrayList<String>();
		// Each entry reads as SSID and preSharedKey, both in quotes when set, for example
		// "\"TC-A1B2C3\" \"12345678\"", or "null" for an open network.
		for (WifiConfiguration c : Flows.wifiManager().getConfiguredNetworks())
			ssids.add(c.SSID + " " + c.preSharedKey);
		return ssids;
	}
}
