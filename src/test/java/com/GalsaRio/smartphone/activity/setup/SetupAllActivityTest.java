package com.GalsaRio.smartphone.activity.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.GalsaRio.smartphone.Flows;
import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.PhoneMainActivity;
import com.GalsaRio.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Jalvotro.smartphone.ApiConstant;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.AP2;
import com.Jalvotro.smartphone.pojo.APModeInfo2;
import com.Jalvotro.smartphone.pojo.CameraTimeSetting;
import com.Jalvotro.smartphone.pojo.Site;
import com.Jalvotro.smartphone.service.CameraService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.concurrent.Callable;

import standin.camera.CameraStandIn;

/**
 * The Setup tab's jobs from the program's start: the launcher, the login on the camera stand-in,
 * PhoneMainActivity's Setup tab; each change read back from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupAllActivityTest {

	private PhoneMainActivity main;
	private SetupAllActivity setup;

	@Before
	public void setUp() {
		SetupAllActivity.savetoCameraCloudNScanListActivityflag = false;
		SetupAllActivity.savetoChangeTabflag = false;
		SetupAllActivity.toCameraCloudNScanListActivityflag = false;
	}

	@After
	public void tearDown() {
		// the pages' pollers (java.util.Timer threads) stop when their activities pause
		if (main != null)
			main.getLocalActivityManager().removeAllActivities();
	}

	// ---- the path to the Setup tab

	/** Login on the stand-in, then the Setup tab, waited for until it shows the camera's settings. */
	private SetupAllActivity openSetup() {
		main = Flows.loginDirect();
		return showSetupTab();
	}

	private SetupAllActivity showSetupTab() {
		Flows.click(main, R.id.SmarkPhone_setUpTab);
		waitUntil(() -> page() != null && text(page(), R.id.setup_cameraname).length() > 0
				&& !text(page(), R.id.setup_date).equals(page().getString(R.string.setup_no_date)));
		setup = page();
		return setup;
	}

	private SetupAllActivity page() {
		return (SetupAllActivity) main.getLocalActivityManager().getActivity(SetupAllActivity.class.getName());
	}

	private static CameraStandIn camera() {
		try {
			return CameraStandIn.get();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	private CameraService service() {
		return ((SmartphoneApplication) main.getApplication()).getCameraService();
	}

	// ---- the user's part and what the screen shows

	private static void waitUntil(Callable<Boolean> condition) {
		Flows.waitUntil(condition);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean checked(Activity a, int id) {
		return ((ToggleButton) a.findViewById(id)).isChecked();
	}

	private void click(int id) {
		Flows.click(setup, id);
	}

	private void type(int id, String text) {
		Flows.type(setup, id, text);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	/** The app's own message dialog shown last (item_message_dialog and kin). */
	private static Dialog dialog() {
		Dialog d = Flows.latestDialog();
		assertNotNull("a dialog", d);
		assertTrue("the dialog shows", d.isShowing());
		return d;
	}

	private static void answer(AlertDialog alert, int which) {
		alert.getButton(which).performClick();
		Flows.waitUntil(() -> true);
	}

	/**
	 * The header's Save (the right button of PhoneMainActivity), then OK in "save the settings?",
	 * until the save and the reload after it are back.
	 */
	private void saveAll() {
		main.getRightButton().performClick();
		Dialog ask = dialog();
		assertEquals(setup.getString(R.string.ID_AskSaveSetting), Flows.text(ask, R.id.item_message_dialog_text));
		Flows.click(ask, R.id.item_message_dialog_ok);
		waitForTheSpinner();
	}

	private void waitForToast(final int stringId) {
		try {
			waitUntil(() -> setup.getString(stringId).equals(toast()));
		} catch (AssertionError e) {
			throw new AssertionError("the toast says " + toast() + ", not " + setup.getString(stringId), e);
		}
	}

	/**
	 * A result for the Setup page, delivered as the system does: to the group, naming the embedded page
	 * that asked (ActivityGroup passes it on). Robolectric's receiveResult loses the page's name.
	 */
	private void deliverResultToTheTab(int requestCode, int resultCode, Intent data) throws Exception {
		// the form ActivityGroup overrides (sdk 35: who, requestCode, resultCode, data, caller, reason)
		Method dispatch = null;
		for (Method m : Activity.class.getDeclaredMethods())
			if (m.getName().equals("dispatchActivityResult") && (dispatch == null || m.getParameterCount() > dispatch.getParameterCount()))
				dispatch = m;
		Object[] args = new Object[dispatch.getParameterCount()];
		args[0] = SetupAllActivity.class.getName();
		args[1] = requestCode;
		args[2] = resultCode;
		args[3] = data;
		args[args.length - 1] = "ACTIVITY_RESULT";
		dispatch.setAccessible(true);
		dispatch.invoke(main, args);
		Flows.waitUntil(() -> true);
	}

	// ---- A. open the screen and load the camera's settings

	@Test
	public void showsTheCameraSettings() {
		openSetup();
		CameraStandIn cam = camera();
		String prefix = setup.getString(R.string.ID_PJ_Prefix);
		assertEquals(prefix, text(setup, R.id.setup_u2));
		assertEquals(cam.getWifiId().substring(prefix.length()), text(setup, R.id.setup_cameraname));
		assertEquals(cam.getPassword(), text(setup, R.id.setup_password));
		assertEquals("ON".equals(cam.getSetting("SOUND")), checked(setup, R.id.setup_sound_on_off));
		assertEquals("60HZ".equals(cam.getSetting("TVSYSTEM")), checked(setup, R.id.setup_tv_system));
		assertEquals("AUTO".equals(cam.getSetting("IR_LED")), checked(setup, R.id.night_vision_auto_off));
		assertEquals(ApiConstant.mLanguageStrings[java.util.Arrays.asList(ApiConstant.mLanguageAlpha2).indexOf(cam.getSetting("LANGUAGE"))],
				text(setup, R.id.setup_language));
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.YEAR) + " / " + (now.get(Calendar.MONTH) + 1) + " / " + now.get(Calendar.DAY_OF_MONTH),
				text(setup, R.id.setup_date));
		assertEquals(Integer.parseInt(cam.getSetting("AUDIO_DETECTION.SENSITIVITY")),
				(int) ((RatingBar) setup.findViewById(R.id.setup_audio_sens_bar)).getRating());
		assertEquals(cam.getSetting("TEMPERATURE_ALERT.MAX") + setup.getString(R.string.degree_celsius), text(setup, R.id.btn_max));
		assertEquals(cam.getSetting("TEMPERATURE_ALERT.MIN") + setup.getString(R.string.degree_celsius), text(setup, R.id.btn_min));
		// the cloud profile: its active access point (secured) and the cloud account's e-mail
		assertEquals("HomeWiFi", text(setup, R.id.CloudAP_SSID));
		assertEquals(android.view.View.VISIBLE, setup.findViewById(R.id.CloudAP_SecuredImage).getVisibility());
		assertEquals("parent@example.com", text(setup, R.id.setup_email));
		// the header: Home and Save
		assertEquals(setup.getString(R.string.ID_Home), main.getLeftButton().getText().toString());
		assertEquals(setup.getString(R.string.ID_Save), main.getRightButton().getText().toString());
	}

	// ---- C. Save ID: the camera name (Wi-Fi ID) and password, with their checks

	@Test
	public void savesTheCameraNameAndPasswordAfterTheChecks() {
		openSetup();
		String prefix = setup.getString(R.string.ID_PJ_Prefix);

		type(R.id.setup_cameraname, "");
		click(R.id.setup_id_ok);
		assertEquals(setup.getString(R.string.ID_CameraNameLength4to32), toast());

		type(R.id.setup_cameraname, "Nursery");
		type(R.id.setup_password, "abc");
		type(R.id.setup_comfirm_password, "abc");
		click(R.id.setup_id_ok);
		assertEquals(setup.getString(R.string.ID_PasswordLength8to63), toast());

		type(R.id.setup_password, "sleep123");
		type(R.id.setup_comfirm_password, "sleep124");
		click(R.id.setup_id_ok);
		AlertDialog mismatch = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(setup.getString(R.string.ID_InconsistentPassword), shadowOf(mismatch).getMessage().toString());
		answer(mismatch, DialogInterface.BUTTON_POSITIVE);

		type(R.id.setup_comfirm_password, "sleep123");
		click(R.id.setup_id_ok);
		Dialog ask = dialog();
		assertEquals(setup.getString(R.string.ID_AskSaveSetting), Flows.text(ask, R.id.item_message_dialog_text));
		Flows.click(ask, R.id.item_message_dialog_ok);

		waitUntil(() -> (prefix + "Nursery").equals(camera().getWifiId()));
		assertEquals("sleep123", camera().getPassword());
		// a new ID: the camera comes back under its new name, so the app logs out and rescans
		waitForToast(R.string.ID_SaveOKRescan);
		waitForTheCameraListAfterTheRescan();
	}

	/** The logout before a rescan holds a spinner for 20 s, then the camera list comes. */
	private void waitForTheCameraListAfterTheRescan() {
		final ShadowActivity shadowMain = shadowOf(main);
		Flows.waitUntil(() -> shadowMain.peekNextStartedActivity() != null, 40000);
		assertEquals(CameraCloudNScanListActivity.class.getName(), shadowMain.getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	// ---- D/E. sound, TV system, language, night vision and the camera's time, then Save all

	@Test
	public void savesTheGeneralSettingsAndTheTime() throws Exception {
		main = Flows.loginDirect();
		// the camera's clock is some years behind
		service().setCameraGeneralSetup("<Time><Year>2019</Year><Month>3</Month><Day>4</Day><Hour>5</Hour><Minute>6</Minute></Time>");
		showSetupTab();
		assertEquals("2019 / 3 / 4", text(setup, R.id.setup_date));
		assertEquals("05:06 AM", text(setup, R.id.setup_time));

		click(R.id.setup_sound_on_off);
		click(R.id.setup_tv_system);
		click(R.id.night_vision_auto_off);
		click(R.id.setup_language);
		AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
		int german = java.util.Arrays.asList(ApiConstant.mLanguageAlpha2).indexOf("DE");
		shadowOf(languages).clickOnItem(german);
		assertEquals(ApiConstant.mLanguageStrings[german], text(setup, R.id.setup_language));
		click(R.id.btnSyncTime);
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.YEAR) + " / " + (now.get(Calendar.MONTH) + 1) + " / " + now.get(Calendar.DAY_OF_MONTH),
				text(setup, R.id.setup_date));

		saveAll();
		waitUntil(() -> "OFF".equals(camera().getSetting("SOUND")));
		assertEquals("50HZ", camera().getSetting("TVSYSTEM"));
		assertEquals("OFF", camera().getSetting("IR_LED"));
		assertEquals("DE", camera().getSetting("LANGUAGE"));
		CameraTimeSetting clock = service().getCameraTimeSetting();
		assertEquals(String.valueOf(now.get(Calendar.YEAR)), clock.getCameraTimeSetting().getYear());
		assertEquals(String.valueOf(now.get(Calendar.MONTH) + 1), clock.getCameraTimeSetting().getMonth());
		waitForToast(R.string.ID_SaveOK);
	}

	// ---- F. the alerts: noise and motion detection with their sensitivity, the temperature alert and its limits

	@Test
	public void savesTheAlertSettingsInCelsiusOrFahrenheit() {
		openSetup();
		click(R.id.setup_audio_detection_on_off);
		click(R.id.setup_audio_sens_plus);
		click(R.id.setup_audio_sens_plus);
		click(R.id.setup_audio_sens_plus); // stays at 5
		click(R.id.setup_motion_detection_on_off);
		click(R.id.setup_motion_sens_minus);
		click(R.id.setup_temp_alert_on_off);
		assertEquals(5, (int) ((RatingBar) setup.findViewById(R.id.setup_audio_sens_bar)).getRating());

		// the upper limit in degrees Celsius: 30 -> 32
		click(R.id.btn_max);
		Dialog picker = dialog();
		assertEquals("30", Flows.text(picker, R.id.TempTxt));
		Flows.click(picker, R.id.TempUpBtn);
		Flows.click(picker, R.id.TempUpBtn);
		Flows.click(picker, R.id.item_ok);
		assertEquals("32" + setup.getString(R.string.degree_celsius), text(setup, R.id.btn_max));

		// the lower limit in Fahrenheit: 15 C = 59 F -> 54 F; the upper one is shown in F as well
		click(R.id.btn_min);
		picker = dialog();
		Flows.click(picker, R.id.DegreeFBtn);
		assertEquals("59", Flows.text(picker, R.id.TempTxt));
		assertEquals(setup.getString(R.string.degree_fahrenheit), Flows.text(picker, R.id.DegreeTxt));
		for (int i = 0; i < 5; i++)
			Flows.click(picker, R.id.TempDownBtn);
		Flows.click(picker, R.id.item_ok);
		assertEquals("54" + setup.getString(R.string.degree_fahrenheit), text(setup, R.id.btn_min));
		assertEquals("90" + setup.getString(R.string.degree_fahrenheit), text(setup, R.id.btn_max));

		saveAll();
		waitUntil(() -> "ON".equals(camera().getSetting("TEMPERATURE_ALERT.ENABLE")));
		CameraStandIn cam = camera();
		assertEquals("ON", cam.getSetting("AUDIO_DETECTION.ENABLE"));
		assertEquals("5", cam.getSetting("AUDIO_DETECTION.SENSITIVITY"));
		assertEquals("ON", cam.getSetting("MOTION_DETECTION.ENABLE"));
		assertEquals("2", cam.getSetting("MOTION_DETECTION.SENSITIVITY"));
		// the camera takes Celsius, rounded to the nearest degree: 90 F -> 32 C (kept), 54 F -> 12 C
		assertEquals("C", cam.getSetting("TEMPERATURE_ALERT.TYPE"));
		assertEquals("32", cam.getSetting("TEMPERATURE_ALERT.MAX"));
		assertEquals("12", cam.getSetting("TEMPERATURE_ALERT.MIN"));
	}

	// ---- G. the car-camcorder settings on an R model

	/**
	 * Flows.loginDirect with the stand-in switched to another model after the launch's reset (the
	 * stand-in's model lever; the next reset brings back B30).
	 */
	private SetupAllActivity openSetupOnModel(String model) throws Exception {
		CameraCloudNScanListActivity list = Flows.launch();
		camera().setModel(model);
		Flows.click(list, R.id.btnDirect);
		Flows.tapRow(list, R.id.CameraAPList_ListView, 0);
		Dialog login = Flows.latestDialog();
		Flows.type(login, R.id.item_login_dialog_password_input, camera().getPassword());
		Flows.click(login, R.id.item_login_dialog_ok);
		Flows.joinWifi(camera().getWifiId());
		main = Flows.startNext(list);
		assertEquals(model, ((SmartphoneApplication) main.getApplication()).getModel());
		return showSetupTab();
	}

	@Test
	public void savesTheCarCamcorderSettingsOnAnRModel() throws Exception {
		openSetupOnModel("R30");
		assertEquals("R2-", text(setup, R.id.setup_u2));
		// the toggles show the camera's car settings as loaded
		waitUntil(() -> checked(setup, R.id.setup_auto_recording_on_off));
		assertTrue(checked(setup, R.id.setup_voice_recording_on_off));
		assertTrue(checked(setup, R.id.setup_delay_shutdown_on_off));
		assertTrue(checked(setup, R.id.gsensor_button_l));
		assertFalse(checked(setup, R.id.setup_motion_detector_on_off));
		assertFalse(checked(setup, R.id.setup_lcdtimeout));
		click(R.id.setup_resolution_1080p_720p); // FHD
		click(R.id.setup_resolution_1080p_720p); // HD30
		click(R.id.setup_voice_recording_on_off); // OFF
		click(R.id.setup_motion_detector_on_off); // ON
		click(R.id.setup_delay_shutdown_on_off); // OFF
		click(R.id.gsensor_button_h);
		assertTrue(checked(setup, R.id.gsensor_button_h));
		assertFalse(checked(setup, R.id.gsensor_button_l));
		assertFalse(checked(setup, R.id.gsensor_button_off));

		click(R.id.setup_ok);
		Dialog ask = dialog();
		Flows.click(ask, R.id.item_message_dialog_ok);
		waitUntil(() -> "HD30".equals(camera().getSetting("RESOLUTION")));
		CameraStandIn cam = camera();
		assertEquals("OFF", cam.getSetting("VOICE_RECORDING"));
		assertEquals("ON", cam.getSetting("MOTION_DETECTOR"));
		assertEquals("OFF", cam.getSetting("DELAY_SHUTDOWN"));
		assertEquals("H", cam.getSetting("G_SENSOR"));
		waitForToast(R.string.ID_SaveOK);
		waitForTheSpinner();

		// auto recording goes out through the car settings' own save
		click(R.id.setup_auto_recording_on_off); // OFF
		saveTheCarSettings();
		assertEquals("OFF", cam.getSetting("AUTO_RECORDING"));
		click(R.id.setup_auto_recording_on_off); // ON
		saveTheCarSettings();
		assertEquals("ON", cam.getSetting("AUTO_RECORDING"));
		waitForToast(R.string.ID_SaveOK);
	}

	@Test
	public void aC120ShowsItsOwnPanelInPlaceOfTheSoundAndTvRows() throws Exception
	{
		openSetupOnModel("C120");
		assertEquals("C2-", text(setup, R.id.setup_u2));
		assertEquals(View.VISIBLE, setup.findViewById(R.id.setup_cxx_ll).getVisibility());
		assertEquals(View.GONE, setup.findViewById(R.id.setup_sound_tv_format_reset_ll).getVisibility());
		waitForTheSpinner();
	}

	/** "Save car settings", OK, then until the save and the reload after it are back. */
	private void saveTheCarSettings() {
		click(R.id.setup_car_cam_ok);
		Flows.click(dialog(), R.id.item_message_dialog_ok);
		waitForTheSpinner();
	}

	/** Until no task's spinner shows (a task left running would end in the next test). */
	private static void waitForTheSpinner() {
		waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	// ---- I. formatting the SD card with its car/portable split

	@Test
	public void formatsTheSdCardWithItsCarShare() {
		openSetup();
		// the status poll has seen the card: its size split between portable and car use
		waitUntil(() -> text(setup, R.id.setup_car_space).endsWith("B"));
		assertEquals("3.70GB", text(setup, R.id.setup_car_space));
		((SeekBar) setup.findViewById(R.id.setup_PercentForCar_SeekBar)).setProgress(30); // 30 % portable, 70 % car
		assertEquals("2.22GB", text(setup, R.id.setup_portable_space));
		assertTrue(camera().fileCount(CameraStandIn.VIDEO) > 0);

		click(R.id.setup_format);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(setup.getString(R.string.ID_AskFormatSD), shadowOf(ask).getMessage().toString());
		answer(ask, DialogInterface.BUTTON_NEGATIVE); // OK sits in the negative slot
		waitForToast(R.string.ID_FormatOK);
		assertEquals("70", camera().getSetting("SDPercentForCar"));
		assertEquals(0, camera().fileCount(CameraStandIn.VIDEO));
	}

	// ---- J. back to the factory settings

	@Test
	public void resetsTheCameraToItsDefaults() throws Exception {
		main = Flows.loginDirect();
		service().setCameraGeneralSetup("<Sound>OFF</Sound><TVSystem>50HZ</TVSystem>");
		showSetupTab();
		assertFalse(checked(setup, R.id.setup_sound_on_off));

		click(R.id.setup_reset);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(setup.getString(R.string.ID_AskDefaultSetting), shadowOf(ask).getMessage().toString());
		answer(ask, DialogInterface.BUTTON_NEGATIVE);
		waitUntil(() -> "ON".equals(camera().getSetting("SOUND")));
		assertEquals("60HZ", camera().getSetting("TVSYSTEM"));
		// the reset also ends the camera's own password (the app forgets it), so the phone must join
		// it again: the screen shows the defaults, then logs out and rescans
		waitForToast(R.string.ID_Back2DefaultRescan);
		assertTrue(checked(setup, R.id.setup_sound_on_off));
		assertTrue(checked(setup, R.id.setup_tv_system));
		assertEquals("", ((SmartphoneApplication) main.getApplication()).getCameraPassword());
		waitForTheCameraListAfterTheRescan();
	}

	// ---- K. the cloud access point (CloudAPListActivity) and the e-mail, saved to the camera

	@Test
	public void picksTheCloudAccessPointAndEmailAndSavesThem() throws Exception {
		openSetup();
		click(R.id.cloudAPLL);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CloudAPListActivity.class.getName(), started.intent.getComponent().getClassName());
		// no access point picked yet in this visit: the list takes the active one from the saved list
		assertEquals(null, started.intent.getStringExtra("SSID"));

		// the system pauses the tab while the list is in front
		main.getLocalActivityManager().dispatchPause(false);
		CloudAPListActivity list = Robolectric.buildActivity(CloudAPListActivity.class, started.intent).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.CloudAPList_ListView);
		waitUntil(() -> rows.getAdapter() != null);
		// the active one first, then what the camera sees by signal, then "Other"
		assertEquals(5, rows.getAdapter().getCount());
		int neighbour = -1;
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if ("Neighbour".equals(((com.Jalvotro.smartphone.Adapter.CloudAPAdapter) rows.getAdapter()).getCloudAPList().get(i).getSSID()))
				neighbour = i;
		assertEquals("HomeWiFi", ((com.Jalvotro.smartphone.Adapter.CloudAPAdapter) rows.getAdapter()).getCloudAPList().get(0).getSSID());
		Flows.tapRow(list, R.id.CloudAPList_ListView, neighbour);
		Dialog password = dialog();
		assertEquals("Neighbour", Flows.text(password, R.id.item_message_dialog_title));
		Flows.type(password, R.id.CloudAPDialog_Password, "neighbour99");
		Flows.click(password, R.id.item_message_dialog_ok);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

		// back in the Setup tab: the chosen access point shows
		deliverResultToTheTab(started.requestCode, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		main.getLocalActivityManager().dispatchResume();
		assertEquals("Neighbour", text(setup, R.id.CloudAP_SSID));

		type(R.id.setup_email, "nanny@example.com");
		click(R.id.setup_save_to_camera);
		Dialog ask = dialog();
		assertEquals(setup.getString(R.string.ID_AskSaveSetting), Flows.text(ask, R.id.item_message_dialog_text));
		Flows.click(ask, R.id.item_message_dialog_ok);
		final String[] active = new String[1];
		waitUntil(() -> {
			APModeInfo2 cloud = service().getAPModeSetting2();
			AP2 first = cloud.getAPList().get(0);
			active[0] = first.getSSID() + "/" + first.getPassword() + "/" + first.getCloudActive();
			return active[0].equals("Neighbour/neighbour99/1");
		});
		APModeInfo2 cloud = service().getAPModeSetting2();
		assertEquals("HomeWiFi", cloud.getAPList().get(1).getSSID());
		assertEquals("0", cloud.getAPList().get(1).getCloudActive());
		String email = null;
		for (Site site : cloud.getSiteList())
			if ("Chicony".equals(site.getSite_name()))
				email = site.getEmail();
		assertEquals("nanny@example.com", email);
	}

	@Test
	public void theAccessPointListTakesATypedNetworkAndItsCancelKeepsTheSavedList() throws Exception {
		openSetup();
		final String saved = main.getSharedPreferences(CloudAPListActivity.PREF_NAME, 0).getString(CloudAPListActivity.PREF_KEY, null);

		click(R.id.btnEdit);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		CloudAPListActivity list = Robolectric.buildActivity(CloudAPListActivity.class, started.intent).setup().get();
		Flows.click(list, R.id.ItemHeader_Left_Btn);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
		assertEquals(saved, main.getSharedPreferences(CloudAPListActivity.PREF_NAME, 0).getString(CloudAPListActivity.PREF_KEY, null));

		click(R.id.btnEdit);
		started = shadowOf(main).getNextStartedActivityForResult();
		list = Robolectric.buildActivity(CloudAPListActivity.class, started.intent).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.CloudAPList_ListView);
		waitUntil(() -> rows.getAdapter() != null);
		Flows.tapRow(list, R.id.CloudAPList_ListView, rows.getAdapter().getCount() - 1); // "Other"
		Dialog other = dialog();
		assertEquals(list.getString(R.string.ID_Other), Flows.text(other, R.id.item_message_dialog_title));
		assertEquals(android.view.View.VISIBLE, other.findViewById(R.id.CloudAPDialog_SSID).getVisibility());
		Flows.type(other, R.id.CloudAPDialog_SSID, "Attic");
		Flows.type(other, R.id.CloudAPDialog_Password, "atticpass");
		Flows.click(other, R.id.item_message_dialog_ok);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		org.json.JSONArray aps = new org.json.JSONArray(
				main.getSharedPreferences(CloudAPListActivity.PREF_NAME, 0).getString(CloudAPListActivity.PREF_KEY, null));
		assertEquals("Attic", aps.getJSONObject(0).getString("SSID"));
		assertEquals("atticpass", aps.getJSONObject(0).getString("Password"));
		assertEquals("1", aps.getJSONObject(0).getString("CloudActive"));
		assertEquals("HomeWiFi", aps.getJSONObject(1).getString("SSID"));
		assertEquals("0", aps.getJSONObject(1).getString("CloudActive"));

		deliverResultToTheTab(started.requestCode, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals("Attic", text(setup, R.id.CloudAP_SSID));
	}

	// ---- L. the camera's events, from the status poll, in the event list dialog

	@Test
	public void listsTheCamerasEventsFromTheStatusPoll() {
		openSetup();
		camera().triggerEvent("motion");
		waitUntil(() -> Flows.latestDialog() != null && Flows.latestDialog().isShowing()
				&& Flows.latestDialog().findViewById(R.id.eventlistView) != null);
		Dialog events = Flows.latestDialog();
		ListView list = (ListView) events.findViewById(R.id.eventlistView);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(String.valueOf(list.getAdapter().getItem(0)).startsWith("Motion"));
		Flows.click(events, R.id.eventlist_ok);
		assertFalse(events.isShowing());
	}

	// ---- B. Home: back to the camera list (logged out), saving first when something changed

	@Test
	public void homeGoesBackToTheCameraList() throws Exception {
		openSetup();
		main.getLeftButton().performClick();
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(CameraCloudNScanListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		// the camera has ended the session
		try {
			service().getCameraStatus();
			throw new AssertionError("still logged in");
		} catch (ResponseException e) {
			assertEquals("-10", e.getErrorResponse().getErrorCode());
		}
	}

	@Test
	public void homeSavesAChangeFirst() {
		openSetup();
		click(R.id.setup_sound_on_off);
		main.getLeftButton().performClick();
		Dialog ask = dialog();
		assertEquals(setup.getString(R.string.ID_AskSaveSetting), Flows.text(ask, R.id.item_message_dialog_text));
		Flows.click(ask, R.id.item_message_dialog_ok);
		waitUntil(() -> "OFF".equals(camera().getSetting("SOUND")));
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(CameraCloudNScanListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- B. Back: the exit dialog

	@Test
	public void backAsksBeforeLeavingTheApp() throws Exception {
		openSetup();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = dialog();
		String app = ((SmartphoneApplication) main.getApplication()).getAppName();
		assertEquals(String.format(setup.getString(R.string.ID_AskExitNoteWiFiSetup), app),
				Flows.text(exit, R.id.item_message_dialog_text));
		Flows.click(exit, R.id.item_message_dialog_cancel);
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());
		// still logged in on the camera
		assertNotNull(service().getCameraStatus());
	}
}
