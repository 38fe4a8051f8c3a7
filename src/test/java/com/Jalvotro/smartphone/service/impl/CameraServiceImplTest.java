/*
 * Exercises the CameraService that the Robolectric application hands out, working against the
 * CameraStandIn returned by StandIns.camera(). The tests that read or change camera data first
 * call login(), which stores the camera and session key on the application so that later service
 * calls run with them. The tests check login results, a setup write read back, paged video lists,
 * delete and format, how a stale session's error code reaches an async task's handleException, and
 * datagram discovery together with the closing of its socket.
 */
package com.Jalvotro.smartphone.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.StandIns;
import com.Jalvotro.smartphone.ApiConstant;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraStatus;
import com.Jalvotro.smartphone.pojo.LoginResponse;
import com.Jalvotro.smartphone.pojo.VideoInfo;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.camera.CameraStandIn;

/** The camera service as the application builds it, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraServiceImplTest
{
	private CameraStandIn standIn;
	private SmartphoneApplication app;
	private CameraService service;

	/**
	 * The service is taken from the application rather than built here, so the tests cover the
	 * instance the app uses. The password and Wi-Fi id asserted later are read from standIn rather
	 * than written into the tests.
	 */
	@Before
	public void setUp()
	{
		standIn = StandIns.camera();
		app = (SmartphoneApplication) RuntimeEnvironment.getApplication();
		service = app.getCameraService();
	}

	/**
	 * Each call returns a new Camera aimed at ApiConstant.CAMERA_IP and CAMERA_PORT, so no test
	 * shares another's instance.
	 */
	private Camera camera()
	{
		Camera camera = new Camera();
		camera.setIp(ApiConstant.CAMERA_IP);
		camera.setPort(ApiConstant.CAMERA_PORT);
		return camera;
	}

	/** Logs in as the app does: the camera and its session become current. */
	private void login() throws Exception
	{
		Camera camera = camera();
		app.setCamera(camera);
		// The session from the login reply is stored on the application next to the camera, so the
		// service calls that follow run under it.
		app.setSessionKey(service.loginCamera(camera, standIn.getPassword(), true).getSession());
	}

	/**
	 * Unwraps the code carried by the camera's error reply; tests compare it as a string, e.g.
	 * "-1" or "-10".
	 */
	private static String errorCode(ResponseException e)
	{
		return e.getErrorResponse().getErrorCode();
	}

	@Test
	public void loginWithRightAndWrongPassword() throws Exception
	{
		// A correct password must give status "OK", a non-empty session, model "B30" and a camera
		// id equal to standIn's Wi-Fi id.
		LoginResponse ok = service.loginCamera(camera(), standIn.getPassword(), true);
		assertEquals("OK", ok.getResultStatus());
		assertFalse(ok.getSession().isEmpty());
		assertEquals("B30", ok.getModel());
		assertEquals(standIn.getWifiId(), ok.getCameraID());
		try
		{
			// Prefixing the password makes it wrong; the call must throw ResponseException with
			// code "-1", otherwise fail() ends the test.
			service.loginCamera(camera(), "wrong-" + standIn.getPassword(), true);
			fail("a wrong password logged in");
		}
		catch (ResponseException e)
		{
			assertEquals("-1", errorCode(e));
		}
	}

	@Test
	public void settingSetIsReadBack() throws Exception
	{
		login();
		// Sound starts as "ON", so reading "OFF" later shows the write took effect rather than
		// matching a default.
		assertEquals("ON", service.getCameraGeneralSetting().getCameraGeneralSetting().getSound());
		// A single XML body sets sound, TV system and motion detection; the sensitivity 5 is then
		// read back through the separate Flir setting call, so both reads reflect this one write.
		assertEquals("OK", service.setCameraGeneralSetup("<CameraSetup><Sound>OFF</Sound><TVSystem>50HZ</TVSystem>"
				+ "<MOTION_DETECTION><ENABLE>ON</ENABLE><SENSITIVITY>5</SENSITIVITY></MOTION_DETECTION></CameraSetup>").getResultStatus());
		assertEquals("OFF", service.getCameraGeneralSetting().getCameraGeneralSetting().getSound());
		assertEquals("50HZ", service.getCameraGeneralSetting().getCameraGeneralSetting().getTVSystem());
		assertEquals("5", service.getFlirGeneralSetting().getFlirGeneralSetting().getMotionsensitivity());
	}

	@Test
	public void videoListComesPageByPage() throws Exception
	{
		login();
		// Ranges are 1-based and inclusive: with 8 videos, 1..6 gives 6 items, 7..12 gives only
		// items 7 and 8 (2 items), and 8..8 gives exactly 1.
		VideoInfo first = service.getVideoList(1, 6);
		VideoInfo second = service.getVideoList(7, 12);
		assertEquals(8, first.getTotalVideo());
		assertEquals(6, first.getVideoList().size());
		assertEquals(2, second.getVideoList().size());
		// The last item of page one and the first of page two differ, so the pages don't overlap.
		assertFalse(first.getVideoList().get(5).getUri().equals(second.getVideoList().get(0).getUri()));
		assertEquals(1, service.getVideoList(8, 8).getVideoList().size());
	}

	@Test
	public void deleteRemovesTheFile() throws Exception
	{
		login();
		// Range 2..2 picks the second video; its URI wrapped in a File element is the body DELETE
		// takes.
		String uri = service.getVideoList(2, 2).getVideoList().get(0).getUri();
		assertEquals("OK", service.remoteControl(Constants.RemoteControlAction.DELETE, "<File>" + uri + "</File>").getResultStatus());
		VideoInfo after = service.getVideoList(1, 10);
		// The total drops from 8 to 7, and no entry on the 1..10 page still has the deleted URI.
		assertEquals(7, after.getTotalVideo());
		for (int i = 0; i < after.getVideoList().size(); i++)
			assertFalse(uri.equals(after.getVideoList().get(i).getUri()));
	}

	@Test
	public void formatEmptiesTheCard() throws Exception
	{
		login();
		// FORMATSD takes an empty body; afterwards the video and photo totals are both 0 and
		// getCameraStatus reports format status "1".
		assertEquals("OK", service.remoteControl(Constants.RemoteControlAction.FORMATSD, "").getResultStatus());
		assertEquals(0, service.getVideoList(1, 6).getTotalVideo());
		assertEquals(0, service.getPhotoList(1, 6).getTotalPhoto());
		assertEquals("1", service.getCameraStatus().getFormatStatus());
	}

	@Test
	public void errorCodeReachesHandleException() throws Exception
	{
		// The task gets a set-up Activity and the application's camera, but the session key
		// "stale", so the status call must fail.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		app.setCamera(camera());
		app.setSessionKey("stale");
		final AtomicReference<Exception> handled = new AtomicReference<Exception>();
		// handleException records whatever arrives and returns false; doOnSuccess fails the test
		// if a status is delivered at all.
		new SmartPhoneAsyncTask<Void, Void, CameraStatus>(activity, false) {
			@Override
			protected CameraStatus doInBackground(Void params) throws com.gt.common.http.ConnectionException, ResponseException,
					com.gt.common.http.InvalidNetworkException
			{
				return service.getCameraStatus(Constants.PAGE.SETUP);
			}

			@Override
			protected void doOnSuccess(CameraStatus result)
			{
				fail("a stale session got a status");
			}

			@Override
			protected boolean handleException(Exception ex)
			{
				handled.set(ex);
				return false;
			}
		}.execute();
		// Idles the main looper, then sleeps 10 ms, for up to 500 rounds (about 5 seconds),
		// stopping once an exception is recorded; idling runs whatever the task has queued on the
		// main looper.
		for (int i = 0; i < 500 && handled.get() == null; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// The message shows what arrived if it is not a ResponseException; its code must be "-10".
		assertTrue(String.valueOf(handled.get()), handled.get() instanceof ResponseException);
		assertEquals("-10", errorCode((ResponseException) handled.get()));
	}

	@Test
	public void discoveryFindsTheCamera() throws Exception
	{
		// Clearing first makes the count of 1 depend only on this refresh and receive.
		service.clearCameraList();
		service.refreshCameraList(true);
		service.receiveCameraList();
		assertEquals(1, service.getCameraList().size());
		Camera found = service.getCameraList().get(0);
		assertEquals(standIn.getWifiId(), found.getName());
		assertEquals(ApiConstant.CAMERA_PORT, found.getPort());
		// The found camera carries standIn's Wi-Fi id as its name, the fixed camera port and the
		// loopback address.
		assertEquals("127.0.0.1", found.getIp());
		// A second receive runs on its own thread; 100 ms later closeDatagramSocket must end it
		// within the 500 ms join.
		Thread pending = new Thread(new Runnable() {
			public void run()
			{
				service.receiveCameraList();
			}
		});
		pending.start();
		Thread.sleep(100);
		service.closeDatagramSocket();
		pending.join(500);
		assertFalse("closing left a receive pending", pending.isAlive());
		// The second close is part of the test: closing again must not throw.
		service.closeDatagramSocket();
	}
}
