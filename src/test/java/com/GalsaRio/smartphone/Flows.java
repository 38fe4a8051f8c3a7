package com.GalsaRio.smartphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.GalsaRio.smartphone.activity.PhoneMainActivity;
import com.GalsaRio.smartphone.activity.cameraList.CameraCloudNScanListActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.camera.CameraStandIn;

/**
 * The shared test driver: the program's own path (the launcher, clicks, the next activity) against
 * the camera stand-in, with the test doing the host's part of the phone (Robolectric's Wi-Fi scan
 * results and connection info, and the Wi-Fi broadcasts the system would send).
 *
 * The phone's Wi-Fi at launch: on, not connected; the scan sees the camera stand-in's access point
 * (its Wi-Fi ID as SSID, "TC-A1B2C3", WPA2) and a home network "HomeWiFi" (no camera). The phone
 * joins a network when the test says so (joinWifi), whatever the app asked of the WifiManager.
 */
public final class Flows
{
	/** The phone's home network, seen by the scan (not a camera). */
	public static final String HOME_SSID = "HomeWiFi";
	public static final String SECURED = "[WPA2-PSK-CCMP][ESS]";
	public static final String OPEN = "[ESS]";

	private static final long WAIT_MS = 20000;

	/** The controllers of the activities built here, so that a finishing one can be stopped. */
	private static final Map<Activity, ActivityController<? extends Activity>> controllers = new IdentityHashMap<Activity, ActivityController<? extends Activity>>();
	private static final Map<Activity, Activity> callers = new IdentityHashMap<Activity, Activity>();
	private static final Map<Activity, Integer> requestCodes = new IdentityHashMap<Activity, Integer>();

	private Flows()
	{
	}

	/**
	 * Idles the main looper (running what is due, moving its clock on 50 ms a round, so posted delays
	 * come due) until the condition holds; fails after 20 s.
	 */
	public static void waitUntil(Callable<Boolean> condition)
	{
		waitUntil(condition, WAIT_MS);
	}

	/** As waitUntil(condition), failing after ms milliseconds. */
	public static void waitUntil(Callable<Boolean> condition, long ms)
	{
		long end = System.currentTimeMillis() + ms;
		try
		{
			while (true)
			{
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call()))
					return;
				if (System.currentTimeMillis() > end)
					throw new AssertionError("waited " + ms + " ms in vain");
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Thread.sleep(10);
			}
		}
		catch (AssertionError e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	/**
	 * The stand-ins reset, the stand-in's access point in the Wi-Fi scan (secured), the manifest's
	 * launcher started and the scan's broadcast delivered. The screen shows its first layout (the
	 * wizard panel; no tab chosen), its AP list holds the stand-in's AP.
	 */
	public static CameraCloudNScanListActivity launch()
	{
		return launch(true);
	}

	/** As launch(), the stand-in's access point secured or open (an open camera has no password yet). */
	public static CameraCloudNScanListActivity launch(boolean secured)
	{
		CameraStandIn camera = StandIns.camera();
		resetListStatics();
		setWifiDisconnected();
		setScan(scanResult(camera.getWifiId(), secured ? SECURED : OPEN, -45), scanResult(HOME_SSID, SECURED, -60));

		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
		String name = found.get(0).activityInfo.name;
		if (!CameraCloudNScanListActivity.class.getName().equals(name))
			throw new AssertionError("the launcher is " + name);
		closeLeftovers();
		ActivityController<CameraCloudNScanListActivity> controller = Robolectric.buildActivity(CameraCloudNScanListActivity.class,
				launcher.setClassName(app.getPackageName(), name)).setup();
		CameraCloudNScanListActivity list = controller.get();
		controllers.put(list, controller);
		sendScanResults();
		return list;
	}

	/**
	 * Builds and sets up the activity that from started last (waits for it), as Android would: from
	 * (when built here) is paused first, and stopped after (destroyed too when it is finishing).
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startNext(Activity from)
	{
		final Activity source = from;
		final Intent[] next = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call()
			{
				next[0] = shadowOf(source).getNextStartedActivity();
				return next[0] != null;
			}
		});
		if (next[0].getComponent() == null)
			throw new AssertionError("not an activity of the app: " + next[0]);
		ShadowActivity.IntentForResult forResult = shadowOf(from).peekNextStartedActivityForResult();
		int requestCode = -1;
		if (forResult != null && forResult.intent.filterEquals(next[0]))
			requestCode = shadowOf(from).getNextStartedActivityForResult().requestCode;
		ActivityController<? extends Activity> old = controllers.get(from);
		if (old != null)
			old.pause();
		try
		{
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next[0]).setup();
			T started = (T) controller.get();
			controllers.put(started, controller);
			callers.put(started, from);
			requestCodes.put(started, requestCode);
			if (old != null)
			{
				old.stop();
				if (from.isFinishing())
				{
					old.destroy();
					controllers.remove(from);
				}
			}
			return started;
		}
		catch (ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
	}

	/**
	 * Back to the activity that started the given one (which has finished, or is finished here): it
	 * is paused, its result goes to the caller's onActivityResult when it was started for one, the
	 * caller restarts and resumes, and it is stopped and destroyed.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T back(Activity finished)
	{
		if (!finished.isFinishing())
			finished.finish();
		Activity caller = callers.remove(finished);
		ActivityController<? extends Activity> controller = controllers.remove(finished);
		ActivityController<? extends Activity> callerController = controllers.get(caller);
		if (caller == null || controller == null || callerController == null)
			throw new AssertionError("not started through Flows: " + finished);
		controller.pause();
		Integer requestCode = requestCodes.remove(finished);
		if (requestCode != null && requestCode >= 0)
			shadowOf(caller).callOnActivityResult(requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		callerController.restart().resume();
		controller.stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		return (T) caller;
	}

	/** The controller of an activity built here (launch, startNext), for a lifecycle step of a test's own. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> controller(T activity)
	{
		return (ActivityController<T>) controllers.get(activity);
	}

	/**
	 * The launcher, the Direct tab, a tap on the stand-in's AP, its password typed into the Wi-Fi
	 * password dialog, the phone joining the camera's Wi-Fi, the login: the PhoneMainActivity that
	 * the camera list starts.
	 */
	public static PhoneMainActivity loginDirect()
	{
		CameraCloudNScanListActivity list = launch();
		String ssid = StandIns.camera().getWifiId();
		click(list, R.id.btnDirect);
		tapRow(list, R.id.CameraAPList_ListView, 0);
		Dialog dialog = latestDialog();
		type(dialog, R.id.item_login_dialog_password_input, StandIns.camera().getPassword());
		click(dialog, R.id.item_login_dialog_ok);
		joinWifi(ssid);
		return startNext(list);
	}

	// ---- the phone's Wi-Fi (the host's part)

	public static ScanResult scanResult(String ssid, String capabilities, int level)
	{
		return ShadowScanResult.newInstance(ssid, "02:00:00:00:00:" + String.format("%02x", ssid.length()), capabilities, level, 2437);
	}

	/** What the next Wi-Fi scan finds. */
	public static void setScan(ScanResult... results)
	{
		List<ScanResult> list = new ArrayList<ScanResult>();
		for (ScanResult r : results)
			list.add(r);
		shadowOf(wifiManager()).setScanResults(list);
	}

	/**
	 * The system's "scan results available" broadcast, delivered. (Robolectric's startScan already
	 * sends it when the scan results are not empty; this is for results set after the scan started.)
	 */
	public static void sendScanResults()
	{
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The phone joins ssid: connection info, the Wi-Fi network connected, and the system's broadcast. */
	public static void joinWifi(String ssid)
	{
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid); // WifiInfo.getSSID() gives it in quotes, as Android does
		shadowOf(info).setBSSID("02:00:00:00:00:01");
		shadowOf(info).setRssi(-45);
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(wifiManager()).setConnectionInfo(info);
		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		shadowOf(connectivityManager()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected);
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The phone's attempt to join fails on the key: the supplicant's broadcast (disconnected, authentication error). */
	public static void failWifiAuthentication()
	{
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSupplicantState(SupplicantState.DISCONNECTED);
		shadowOf(wifiManager()).setConnectionInfo(info);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.DISCONNECTED)
				.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Wi-Fi on and connected to nothing. */
	public static void setWifiDisconnected()
	{
		wifiManager().setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSupplicantState(SupplicantState.DISCONNECTED);
		shadowOf(wifiManager()).setConnectionInfo(info);
		shadowOf(connectivityManager()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	public static WifiManager wifiManager()
	{
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	private static ConnectivityManager connectivityManager()
	{
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	// ---- the user's part

	public static void click(Activity activity, int id)
	{
		View v = activity.findViewById(id);
		if (v == null)
			throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void click(Dialog dialog, int id)
	{
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Dialog dialog, int id, String text)
	{
		((EditText) dialog.findViewById(id)).setText(text);
	}

	public static void type(Activity activity, int id, String text)
	{
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** A tap on row position of a list. */
	public static void tapRow(Activity activity, int listId, int position)
	{
		ListView list = (ListView) activity.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog shown last (the app's own dialogs and ItemUtil's alerts alike). */
	public static Dialog latestDialog()
	{
		return org.robolectric.shadows.ShadowDialog.getLatestDialog();
	}

	/** The text of a TextView in a dialog. */
	public static String text(Dialog dialog, int id)
	{
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * The activities an earlier test left running (their timers and tasks would go on into this
	 * test) are paused, stopped and destroyed, as far as they let themselves be.
	 */
	private static void closeLeftovers()
	{
		for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(controllers.values()))
		{
			if (c.get().isDestroyed())
				continue;
			try
			{
				c.pause();
			}
			catch (Throwable e)
			{
				// already paused
			}
			try
			{
				c.stop();
			}
			catch (Throwable e)
			{
				// already stopped
			}
			try
			{
				c.destroy();
			}
			catch (Throwable e)
			{
				// gone with the earlier test's environment
			}
		}
		controllers.clear();
		callers.clear();
		requestCodes.clear();
	}

	/** The camera list's static state, back to its first values (statics outlive a test). */
	private static void resetListStatics()
	{
		CameraCloudNScanListActivity.Global_password = "";
		CameraCloudNScanListActivity.Global_CloudCameraPassword = "";
		CameraCloudNScanListActivity.gSharePreferencePassword = "";
		CameraCloudNScanListActivity.gSharePreferenceCheckedStatus4AutoLogin = "";
		CameraCloudNScanListActivity.bDisconnectByAP = false;
		CameraCloudNScanListActivity.bWifiKey_OpenStatus = true;
		CameraCloudNScanListActivity.bWifiKey_ErrorStatus = false;
		CameraCloudNScanListActivity.bStopScan = false;
	}
}
