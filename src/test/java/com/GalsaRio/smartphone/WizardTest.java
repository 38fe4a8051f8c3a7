package com.GalsaRio.smartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.GalsaRio.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.GalsaRio.smartphone.activity.preview.PreviewATCCloudActivity;
import com.GalsaRio.smartphone.activity.wizard.APProfileSettingActivity;
import com.GalsaRio.smartphone.activity.wizard.CameraCloudNScanListActivityWizard;
import com.GalsaRio.smartphone.activity.wizard.Preview8ActivityWizard;
import com.GalsaRio.smartphone.activity.wizard.ScanApListActivityWizard;
import com.GalsaRio.smartphone.activity.wizard.WizardHomePageActivity;
import com.Jalvotro.smartphone.Adapter.CameraAPAdapter;
import com.Jalvotro.smartphone.Adapter.CloudAPAdapter;
import com.Jalvotro.smartphone.Adapter.CloudCameraAdapter;
import com.Jalvotro.smartphone.ApiConstant;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.pojo.APModeInfo2;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraAP;
import com.Jalvotro.smartphone.pojo.CloudAP;
import com.Jalvotro.smartphone.pojo.LoginResponse;
import com.Jalvotro.smartphone.pojo.Site;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.JSONSharedPreferences;
import com.chicony.jalvotro.libraries.CameraComm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.camera.CameraStandIn;

/**
 * The set-up wizard, one test per job, each from the launcher's wizard button (Flows)
 * through the pages, against the camera stand-in and the cloud link stand-in (CameraComm). The test
 * plays the phone's Wi-Fi: what the scan sees and the broadcasts the system sends.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardTest
{
	private static final String HOME_PASSWORD = "homepass123"; // the stand-in's neighbourhood: HomeWiFi's password
	private CameraStandIn camera;
	private Activity current;
	private final List<Activity> seen = new ArrayList<Activity>();
	private final List<ActivityController<?>> twins = new ArrayList<ActivityController<?>>();

	@After
	public void tearDown()
	{
		ActivityController<?> last = current != null ? Flows.controller(current) : null;
		if (last != null)
			twins.add(last);
		for (ActivityController<?> page : twins)
		{
			seen.add(page.get());
			try
			{
				page.pause().stop().destroy();
			}
			catch (RuntimeException e)
			{
				// already gone
			}
		}
		for (Activity page : seen)
			quiet(page);
		ScanApListActivityWizard.bWifiKey_ErrorStatus = false;
		CameraCloudNScanListActivityWizard.bWifiKey_ErrorStatus = false;
		CameraCloudNScanListActivityWizard.gSharePreferencePassword = "";
	}

	@Test
	public void firstPage_nextOpensTheHomeApPage_backLeavesForTheLauncher()
	{
		WizardHomePageActivity home = firstPage();
		Flows.click(home, R.id.wizard_homepage_back_btn);
		CameraCloudNScanListActivity list = next(home);
		Flows.click(list, R.id.btnWizard);
		home = next(list);
		back(home);
		list = next(home);
		Flows.click(list, R.id.btnWizard);
		home = next(list);
		Flows.click(home, R.id.wizard_homepage_next_btn);
		assertEquals("WizardHomePageActivity.java", shadowOf(home).peekNextStartedActivity().getStringExtra("FROM"));
		ScanApListActivityWizard page = next(home);
		assertTrue(page.findViewById(R.id.CameraAPList_ListView).isShown());

		// opened with no extras, the home AP page and the camera page still show
		ActivityController<ScanApListActivityWizard> bare = Robolectric.buildActivity(ScanApListActivityWizard.class, new Intent()).setup();
		twins.add(bare);
		assertTrue(bare.get().findViewById(R.id.CameraAPList_ListView).isShown());
		ActivityController<CameraCloudNScanListActivityWizard> bareCameraPage = Robolectric.buildActivity(CameraCloudNScanListActivityWizard.class, new Intent()).setup();
		twins.add(bareCameraPage);
		assertTrue(bareCameraPage.get().findViewById(R.id.wizard_selectcamera_back_btn).isShown());
	}

	@Test
	public void homeApPage_listsHomeAps_checksThePassword_joins_andTheCloudCheckMovesOn()
	{
		WizardHomePageActivity home = firstPage();
		Flows.setScan(Flows.scanResult(camera().getWifiId(), Flows.SECURED, -45), Flows.scanResult(Flows.HOME_SSID, Flows.SECURED, -50),
				Flows.scanResult("CafeFree", Flows.OPEN, -70));
		Flows.click(home, R.id.wizard_homepage_next_btn);
		ScanApListActivityWizard page = next(home);
		back(page); // Back: the first page, whose Next comes back here
		home = next(page);
		Flows.click(home, R.id.wizard_homepage_next_btn);
		page = next(home);

		assertEquals(list("HomeWiFi", "CafeFree"), ssids(page)); // the camera's own AP is not a home AP
		Flows.tapRow(page, R.id.CameraAPList_ListView, 1);
		Dialog dialog = Flows.latestDialog(); // the open network: no password asked
		assertEquals("CafeFree", Flows.text(dialog, R.id.item_message_dialog_title));
		assertFalse(dialog.findViewById(R.id.item_dialog_new_password).isShown());
		Flows.click(dialog, R.id.item_message_dialog_cancel);

		Flows.tapRow(page, R.id.CameraAPList_ListView, 0);
		dialog = Flows.latestDialog();
		assertEquals(Flows.HOME_SSID, Flows.text(dialog, R.id.item_message_dialog_title));
		Flows.type(dialog, R.id.item_dialog_new_password, "short");
		Flows.click(dialog, R.id.item_message_dialog_ok);
		assertEquals(page.getString(R.string.ID_PasswordLength8to63), ShadowToast.getTextOfLatestToast());
		assertTrue(Flows.wifiManager().getConfiguredNetworks().isEmpty());

		Flows.tapRow(page, R.id.CameraAPList_ListView, 0);
		dialog = Flows.latestDialog();
		Flows.type(dialog, R.id.item_dialog_new_password, HOME_PASSWORD);
		Flows.click(dialog, R.id.item_message_dialog_ok);
		assertEquals("\"HomeWiFi\"", lastJoined());

		long joining = System.currentTimeMillis();
		Flows.joinWifi(Flows.HOME_SSID); // the cloud check: no cloud camera yet, the server answers 401
		assertTrue("the joined broadcast holds the UI thread", System.currentTimeMillis() - joining < 2000);
		assertEquals("ScanApListActivityWizard.java", nextIntent(page).getStringExtra("FROM"));
		CameraCloudNScanListActivityWizard cameraPage = next(page);
		assertTrue(cameraPage.findViewById(R.id.wizard_selectcamera_back_btn).isShown());
		assertEquals(Flows.HOME_SSID, app().getWizardApSsid());
		assertEquals(HOME_PASSWORD, app().getWizardApPassword());
	}

	@Test
	public void homeApPage_wrongPasswordIsToldOnTheSecondRefusal()
	{
		ScanApListActivityWizard page = homeApPage();
		Flows.tapRow(page, R.id.CameraAPList_ListView, 0);
		Dialog dialog = Flows.latestDialog();
		Flows.type(dialog, R.id.item_dialog_new_password, "wrongpass1");
		Flows.click(dialog, R.id.item_message_dialog_ok);
		refused();
		assertTrue(Flows.latestDialog().findViewById(R.id.item_alert_dialog_text) == null); // one refusal is not yet a wrong password
		refused();
		Dialog alert = Flows.latestDialog();
		assertEquals(page.getString(R.string.ID_IncorrectPassword), Flows.text(alert, R.id.item_alert_dialog_text));
		Flows.click(alert, R.id.item_alert_dialog_ok);
	}

	@Test
	public void cameraPage_listsTheCameraAps_joinsOne_logsIn_andSetsTvSystemAndClock() throws Exception
	{
		CameraCloudNScanListActivityWizard page = cameraPage(); // the phone is in Germany (50 Hz); the camera starts at 60 Hz
		setCameraClockTo2001();
		assertEquals(list(camera().getWifiId()), ssids(page));
		Preview8ActivityWizard third = logInToCamera(page);

		assertEquals("WIZARD", app().getCurrentMode());
		assertEquals("50HZ", camera().getSetting("TVSystem"));
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)),
				service().getCameraTimeSetting().getCameraTimeSetting().getYear());
		assertEquals("A1B2C3", savedCloudCamera("CameraID"));

		CameraCloudNScanListActivityWizard twin = twin(page); // Back on the camera page: the home-AP page
		Flows.click(twin, R.id.wizard_selectcamera_back_btn);
		assertEquals(ScanApListActivityWizard.class.getName(), shadowOf(twin).getNextStartedActivity().getComponent().getClassName());
		back(twin);
		assertEquals("CameraCloudNScanListActivityWizard.java", shadowOf(twin).getNextStartedActivity().getStringExtra("FROM"));
		assertNotNull(third);
	}

	@Test
	public void thirdPage_keepsOrChangesNameAndPassword_takesTheEmail_backAndNext() throws Exception
	{
		Preview8ActivityWizard third = thirdPage();
		assertEquals("TC-", ((TextView) third.findViewById(R.id.preview_wizard_cameraname_b2)).getText().toString());
		assertEquals("A1B2C3", field(third, R.id.preview_wizard_cameraname));
		assertEquals(camera().getPassword(), field(third, R.id.preview_wizard_password));

		back(third); // Back: the camera page, whose connected camera AP leads here again
		assertEquals("Preview8ActivityWizard.java", nextIntent(third).getStringExtra("FROM"));
		CameraCloudNScanListActivityWizard cameraPage = next(third);
		assertTrue(cameraPage.findViewById(R.id.wizard_selectcamera_back_btn).isShown());
		Flows.tapRow(cameraPage, R.id.CameraAPList_ListView, 0);
		third = next(cameraPage);

		Flows.type(third, R.id.preview_wizard_password, "newpass99");
		Flows.type(third, R.id.preview_wizard_confirm, "newpass98");
		Flows.type(third, R.id.preview_wizard_email, "me@example.com");
		Flows.click(third, R.id.preview_wizard_next_btn);
		assertEquals(third.getString(R.string.ID_InconsistentPassword), Flows.text(Flows.latestDialog(), R.id.item_alert_dialog_text));
		Flows.click(Flows.latestDialog(), R.id.item_alert_dialog_ok);
		Flows.type(third, R.id.preview_wizard_confirm, "newpass99");
		Flows.type(third, R.id.preview_wizard_email, "me");
		Flows.click(third, R.id.preview_wizard_next_btn);
		assertEquals(third.getString(R.string.ID_AskEmail), Flows.text(Flows.latestDialog(), R.id.item_alert_dialog_text));
		Flows.click(Flows.latestDialog(), R.id.item_alert_dialog_ok);
		assertEquals("12345678", camera().getPassword());

		Flows.type(third, R.id.preview_wizard_email, "me@example.com");
		Flows.click(third, R.id.preview_wizard_next_btn);
		assertEquals("FROM " + third, "Preview8ActivityWizard.java", nextIntent(third).getStringExtra("FROM"));
		APProfileSettingActivity fourth = next(third);
		assertEquals("newpass99", camera().getPassword()); // sent as IDPassword
		assertTrue(app().getWizardCameraNamePassChanged());
		assertEquals("me@example.com", app().getEmail());
		assertEquals("newpass99", savedCloudCamera("Password")); // the last page connects with it
		assertNotNull(fourth);
	}

	@Test
	public void apProfilePage_loadsTheProfile_picksAnApOrOther_savesAndSendsGoCloud() throws Exception
	{
		APProfileSettingActivity page = apProfilePage();
		assertFalse(app().getWizardCameraNamePassChanged()); // name and password kept: nothing sent
		awaitProfile(page);
		assertEquals(Flows.HOME_SSID, ((TextView) page.findViewById(R.id.cloudap_ssid)).getText().toString());
		assertEquals("parent@example.com", field(page, R.id.setup_ap_email));
		back(page); // Back: the third page, whose Next comes back here
		Preview8ActivityWizard third = next(page);
		Flows.type(third, R.id.preview_wizard_email, "me@example.com");
		Flows.click(third, R.id.preview_wizard_next_btn);
		page = next(third);
		awaitProfile(page);

		final ListView[] rows = new ListView[1];
		Flows.click(page, R.id.cloudAPLL); // the camera's own scan, the saved APs, Other
		Flows.waitUntil(new Callable<Boolean>() {
			public Boolean call()
			{
				Dialog d = Flows.latestDialog();
				rows[0] = d instanceof AlertDialog && d.isShowing() ? (ListView) d.findViewById(R.id.apList_ListView) : null;
				return rows[0] != null;
			}
		});
		List<String> offered = new ArrayList<String>();
		for (CloudAP ap : ((CloudAPAdapter) rows[0].getAdapter()).getCloudAPList())
			offered.add(ap.getSSID());
		assertTrue(offered.toString(), offered.contains("Neighbour") && offered.get(offered.size() - 1).equals(page.getString(R.string.ID_Other)));
		rows[0].performItemClick(null, offered.indexOf("Neighbour"), 0);
		assertEquals("Neighbour", ((TextView) page.findViewById(R.id.cloudap_ssid)).getText().toString());

		Flows.click(page, R.id.cloudAPLL);
		Flows.waitUntil(new Callable<Boolean>() {
			public Boolean call()
			{
				Dialog d = Flows.latestDialog();
				rows[0] = d instanceof AlertDialog && d.isShowing() ? (ListView) d.findViewById(R.id.apList_ListView) : null;
				return rows[0] != null;
			}
		});
		rows[0].performItemClick(null, rows[0].getAdapter().getCount() - 1, 0); // Other: one the camera neither sees nor stores
		Dialog other = Flows.latestDialog();
		Flows.type(other, R.id.item_login_dialog_ssid_input, "Birch-Lane");
		Flows.type(other, R.id.item_login_dialog_password_input_addnetwork, "birch-4321x");
		Flows.click(other, R.id.item_message_dialog_ok);
		assertEquals("Birch-Lane", ((TextView) page.findViewById(R.id.cloudap_ssid)).getText().toString());

		Flows.type(page, R.id.setup_ap_email, "me.home");
		Flows.click(page, R.id.setup_ok);
		assertEquals(page.getString(R.string.ID_AskEmail), ShadowToast.getTextOfLatestToast());
		Flows.type(page, R.id.setup_ap_email, "me@example.com");
		Flows.click(page, R.id.setup_ok); // save, GOCLOUD (the camera leaves: 500), the phone joins the home AP
		assertEquals("APProfileSettingActivity.java", nextIntent(page).getStringExtra("FROM"));
		assertEquals(page.getString(R.string.ID_SaveOK), ShadowToast.getTextOfLatestToast());
		CameraCloudNScanListActivityWizard last = next(page);
		assertTrue(last.findViewById(R.id.llconnect2cloudstate).isShown());
		assertEquals("\"Birch-Lane\"", lastJoined()); // the phone follows the camera to the home AP

		LoginResponse login = loginAsTest(); // what the camera now holds
		assertEquals("CLOUD", login.getMode());
		APModeInfo2 profile = service().getAPModeSetting2();
		assertEquals("Birch-Lane", profile.getAPList().get(0).getSSID());
		assertEquals("1", profile.getAPList().get(0).getCloudActive());
		assertEquals("birch-4321x", profile.getAPList().get(0).getPassword());
		for (Site site : profile.getSiteList())
			if (site.getSite_name().equals("Chicony"))
				assertEquals("me@example.com", site.getEmail());
	}

	@Test
	public void lastPage_waitsUntilTheCameraIsOnline_thenGoesToItsLiveView()
	{
		final CameraCloudNScanListActivityWizard last = lastPage();
		back(last); // while waiting, Back asks whether to leave the unfinished setup
		Dialog ask = Flows.latestDialog();
		assertEquals(String.format(last.getString(R.string.ID_AskExitNoteWiFiSetup), app().getAppName()), Flows.text(ask, R.id.item_message_dialog_text));
		Flows.click(ask, R.id.item_message_dialog_cancel);
		assertFalse(ask.isShowing());

		awaitOnline(last); // renamed on the third page, still online under its own ID
		assertEquals("TC-GARDEN7", camera().getWifiId());
		assertEquals(last.getString(R.string.ID_Congrats), ((TextView) last.findViewById(R.id.txt2CloudLoading)).getText().toString());

		Flows.click(last, R.id.connect2_goliveview); // the cloud link connects to the camera: its live view
		Intent live = nextIntent(last);
		assertEquals(PreviewATCCloudActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("http://127.0.0.1:" + ApiConstant.CLOUD_HTTP_PORT, ApiConstant.SP_DOMAIN);
		assertTrue(app().getSessionKey().length() > 0);
		final PreviewATCCloudActivity view = next(last); // the camera's picture, through the cloud link's tunnel
		Flows.waitUntil(new Callable<Boolean>() {
			public Boolean call()
			{
				return ((android.widget.ImageView) view.findViewById(R.id.PagePreview_CamerView)).getDrawable() != null;
			}
		});

		CameraCloudNScanListActivityWizard twin = twin(last); // Back, then OK: the app leaves
		back(twin);
		final Dialog exit = Flows.latestDialog();
		exits(new Runnable() {
			public void run()
			{
				exit.findViewById(R.id.item_message_dialog_ok).performClick();
			}
		});
		assertTrue(twin.isFinishing());
		assertEquals(Intent.CATEGORY_HOME, shadowOf(twin).getNextStartedActivity().getCategories().iterator().next());
		assertTrue(twin.getSharedPreferences("SETTING_INFO", 0).getBoolean("FIRSTRUN", false));
	}

	@Test
	public void lastPage_failurePage_restartGoesBackToTheHomeApPage() throws Exception
	{
		JSONSharedPreferences.saveJSONArray(app(), "SMARTPHNOE_", "CLOUDCAMERA", new org.json.JSONArray().put(new org.json.JSONObject()
				.put("CameraID", "A1B2C3").put("CameraName", "Nursery").put("Password", "12345678"))); // the list holds a cloud link
		final CameraCloudNScanListActivityWizard last = lastPage();
		awaitOnline(last);
		CameraComm.setCameraOnline(camera().getCloudId(), false); // the camera drops out before Live view
		Flows.waitUntil(new Callable<Boolean>() {
			public Boolean call()
			{
				CloudCameraAdapter cameras = (CloudCameraAdapter) ((ListView) last.findViewById(R.id.CameraCloudList_ListView)).getAdapter();
				return cameras.getCount() > 0 && cameras.getCloudCameraList().get(0).getStatus() == Constants.CLOUD_CAMERA_STATUS.OFFLINE;
			}
		});
		ListView cameras = (ListView) last.findViewById(R.id.CameraCloudList_ListView); // a row's edit button (the adapter's cast)
		((com.Jalvotro.smartphone.item.ItemRowCloudCameraList) cameras.getAdapter().getView(0, null, cameras)).getEditButton().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog remove = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(last.getString(R.string.ID_AskDeleteCamera), shadowOf(remove).getMessage().toString());
		remove.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		Flows.click(last, R.id.connect2_goliveview); // nothing online: after 15 s the failure page
		awaitShown(last, R.id.ll_connect2_fail, 25000);
		assertEquals(last.getString(R.string.ID_CamCantConnAP), ((TextView) last.findViewById(R.id.txt2CloudLoading)).getText().toString());

		Flows.click(last, R.id.wizard_connectcloud_fail_exit); // Exit asks first
		Dialog ask = Flows.latestDialog();
		assertEquals(String.format(last.getString(R.string.ID_AskExitNoteWiFiSetup), app().getAppName()), Flows.text(ask, R.id.item_message_dialog_text));
		Flows.click(ask, R.id.item_message_dialog_cancel);

		Flows.click(last, R.id.wizard_connectcloud_fail_restart); // its cloud link goes: the wizard signs in afresh
		assertEquals("CameraCloudNScanListActivityWizard.java", nextIntent(last).getStringExtra("FROM"));
		ScanApListActivityWizard again = next(last);
		assertTrue(again.findViewById(R.id.wizard_scanaplist_back_btn).isShown());
		assertTrue(joinHome(again).findViewById(R.id.wizard_selectcamera_back_btn).isShown());
	}

	// ---- the path through the pages

	/** The launcher (Flows.launch) and its wizard button; the phone's network is German (a 50 Hz country). */
	private WizardHomePageActivity firstPage()
	{
		CameraCloudNScanListActivity list = Flows.launch();
		if (app().getSharedPreferences("SMARTPHNOE_", 0).contains("CLOUDCAMERA")) // saved cloud cameras: the list signs in first
			Flows.waitUntil(() -> app().getCameraComm() != null);
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setNetworkCountryIso("de");
		Flows.click(list, R.id.btnWizard);
		return next(list);
	}

	private ScanApListActivityWizard homeApPage()
	{
		WizardHomePageActivity home = firstPage();
		Flows.click(home, R.id.wizard_homepage_next_btn);
		return next(home);
	}

	private CameraCloudNScanListActivityWizard cameraPage()
	{
		return joinHome(homeApPage());
	}

	/** The home AP with its password, the phone joining it, the cloud check: the camera page. */
	private CameraCloudNScanListActivityWizard joinHome(ScanApListActivityWizard page)
	{
		Flows.tapRow(page, R.id.CameraAPList_ListView, ssids(page).indexOf(Flows.HOME_SSID));
		Dialog dialog = Flows.latestDialog();
		Flows.type(dialog, R.id.item_dialog_new_password, HOME_PASSWORD);
		Flows.click(dialog, R.id.item_message_dialog_ok);
		Flows.joinWifi(Flows.HOME_SSID);
		return next(page);
	}

	/** The camera's AP, its password, the phone joining it, the login: the third page. */
	private Preview8ActivityWizard logInToCamera(final CameraCloudNScanListActivityWizard page)
	{
		Flows.waitUntil(new Callable<Boolean>() { // the country check the page starts on resume
			public Boolean call() throws Exception
			{
				java.lang.reflect.Field f = CameraCloudNScanListActivityWizard.class.getDeclaredField("mPowerFrequencyInMobileLocale");
				f.setAccessible(true);
				return f.get(page) != null;
			}
		});
		Flows.tapRow(page, R.id.CameraAPList_ListView, 0);
		Dialog dialog = Flows.latestDialog();
		Flows.type(dialog, R.id.item_login_dialog_password_input, camera().getPassword());
		Flows.click(dialog, R.id.item_login_dialog_ok);
		Flows.joinWifi(camera().getWifiId());
		return next(page);
	}

	private Preview8ActivityWizard thirdPage()
	{
		return logInToCamera(cameraPage());
	}

	/** The third page kept, the e-mail given, Next: the AP profile page. */
	private APProfileSettingActivity apProfilePage()
	{
		Preview8ActivityWizard third = thirdPage();
		Flows.type(third, R.id.preview_wizard_email, "me@example.com");
		Flows.click(third, R.id.preview_wizard_next_btn);
		return next(third);
	}

	/** The camera renamed on the third page, its profile as loaded (its home AP), OK: saved, GOCLOUD, the last page. */
	private CameraCloudNScanListActivityWizard lastPage()
	{
		Preview8ActivityWizard third = thirdPage();
		Flows.type(third, R.id.preview_wizard_cameraname, "GARDEN7");
		Flows.type(third, R.id.preview_wizard_password, "garden-pw7");
		Flows.type(third, R.id.preview_wizard_confirm, "garden-pw7");
		Flows.type(third, R.id.preview_wizard_email, "me@example.com");
		Flows.click(third, R.id.preview_wizard_next_btn);
		APProfileSettingActivity page = next(third);
		awaitProfile(page);
		Flows.click(page, R.id.setup_ok);
		return next(page);
	}

	private <T extends Activity> T next(Activity from)
	{
		seen.add(from);
		T started = Flows.startNext(from);
		current = started;
		return started;
	}

	/**
	 * The pages' timers (java.util.Timer: real threads, some left running by the pages, e.g. the
	 * last page's LED) cancelled and their handlers emptied, so nothing of this test fires in the next.
	 */
	private static void quiet(Activity page)
	{
		for (Class<?> c = page.getClass(); c != null && c != Activity.class; c = c.getSuperclass())
		{
			for (java.lang.reflect.Field f : c.getDeclaredFields())
			{
				if (java.lang.reflect.Modifier.isStatic(f.getModifiers()))
					continue;
				try
				{
					f.setAccessible(true);
					Object value = f.get(page);
					if (value instanceof java.util.Timer)
						((java.util.Timer) value).cancel();
					else if (value instanceof android.os.Handler)
						((android.os.Handler) value).removeCallbacksAndMessages(null);
				}
				catch (Exception e)
				{
					// not ours to reach
				}
			}
		}
	}

	private static Intent nextIntent(final Activity page)
	{
		Flows.waitUntil(new Callable<Boolean>() {
			public Boolean call()
			{
				return shadowOf(page).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(page).peekNextStartedActivity();
	}

	/** A second page started by the same intent as page (for a Back that leaves the flow). */
	private <T extends Activity> T twin(T page)
	{
		@SuppressWarnings("unchecked")
		ActivityController<T> twin = (ActivityController<T>) Robolectric.buildActivity(page.getClass(), new Intent(page.getIntent())).setup();
		twins.add(twin);
		shadowOf(Looper.getMainLooper()).idle();
		return twin.get();
	}

	private static void back(Activity page)
	{
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- waiting for the pages

	private static void awaitProfile(final APProfileSettingActivity page)
	{
		Flows.waitUntil(new Callable<Boolean>() {
			public Boolean call()
			{
				return field(page, R.id.setup_ap_email).length() > 0;
			}
		});
	}

	private static void awaitOnline(final CameraCloudNScanListActivityWizard last)
	{
		awaitShown(last, R.id.ll_connect2_goliveview, 20000);
	}

	/** Lets the clock run (posted delays) until the view shows; the page's timers are real time. */
	private static void awaitShown(Activity page, int id, long ms)
	{
		final View view = page.findViewById(id);
		Flows.waitUntil(() -> view.isShown(), ms);
	}

	// ---- the host: the phone's Wi-Fi refusing a password, the process ending

	/** The access point refused the password: the supplicant's broadcast. */
	private static void refused()
	{
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSupplicantState(SupplicantState.DISCONNECTED);
		shadowOf(Flows.wifiManager()).setConnectionInfo(info);
		Intent intent = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		intent.putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.DISCONNECTED);
		intent.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The SSID of the network the phone was last told to join. */
	private static String lastJoined()
	{
		int id = shadowOf(Flows.wifiManager()).getLastEnabledNetwork().first;
		for (android.net.wifi.WifiConfiguration c : Flows.wifiManager().getConfiguredNetworks())
			if (c.networkId == id)
				return c.SSID;
		return null;
	}

	/** Runs action, which must end the process (System.exit), without ending this JVM. */
	@SuppressWarnings("removal")
	private static void exits(Runnable action)
	{
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm)
			{
			}

			@Override
			public void checkPermission(java.security.Permission perm, Object context)
			{
			}

			@Override
			public void checkExit(int status)
			{
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
		try
		{
			action.run();
			fail("the app did not exit");
		}
		catch (SecurityException e)
		{
			assertEquals("System.exit(0)", e.getMessage());
		}
		finally
		{
			System.setSecurityManager(before);
		}
	}

	// ---- the camera, asked directly

	private CameraStandIn camera()
	{
		if (camera == null)
		{
			try
			{
				camera = CameraStandIn.get();
			}
			catch (java.io.IOException e)
			{
				throw new AssertionError(e);
			}
		}
		return camera;
	}

	private static SmartphoneApplication app()
	{
		return (SmartphoneApplication) RuntimeEnvironment.getApplication();
	}

	private static CameraService service()
	{
		return app().getCameraService();
	}

	/** A login of the test's own (the app's session key then is the test's). */
	private LoginResponse loginAsTest() throws Exception
	{
		Camera cam = new Camera();
		cam.setIp(ApiConstant.CAMERA_IP);
		cam.setPort(ApiConstant.CAMERA_PORT);
		cam.setRtspPort("554");
		LoginResponse login = service().loginCamera(cam, camera().getPassword(), true);
		app().setSessionKey(login.getSession());
		return login;
	}

	/** The camera's clock set far off, so the wizard's setting shows. */
	private void setCameraClockTo2001() throws Exception
	{
		loginAsTest();
		service().setCameraGeneralSetup("<Time><Year>2001</Year><Month>1</Month><Day>1</Day><Hour>0</Hour><Minute>0</Minute></Time>");
		assertEquals("2001", service().getCameraTimeSetting().getCameraTimeSetting().getYear());
	}

	private static String savedCloudCamera(String key) throws Exception
	{
		return JSONSharedPreferences.loadJSONArray(RuntimeEnvironment.getApplication(), "SMARTPHNOE_", "CLOUDCAMERA").getJSONObject(0).getString(key);
	}

	// ---- reading the screen

	private static List<String> ssids(Activity page)
	{
		List<String> ssids = new ArrayList<String>();
		for (CameraAP ap : ((CameraAPAdapter) ((ListView) page.findViewById(R.id.CameraAPList_ListView)).getAdapter()).getCameraAPList())
			ssids.add(ap.getSSID());
		return ssids;
	}

	private static String field(Activity page, int id)
	{
		return ((EditText) page.findViewById(id)).getText().toString();
	}

	private static List<String> list(String... items)
	{
		List<String> list = new ArrayList<String>();
		for (String item : items)
			list.add(item);
		return list;
	}
}
