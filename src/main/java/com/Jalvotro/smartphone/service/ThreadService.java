package com.Jalvotro.smartphone.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.GalsaRio.smartphone.SmartphoneApplication;
import com.Jalvotro.smartphone.pojo.CameraStatus;
import com.Jalvotro.smartphone.util.Log;

/**
 * The background worker of a logged-in session: it polls the current camera's status every few
 * seconds and passes an event the camera reports (motion, sound, temperature) on as the
 * "com.Jalvotro.smartphone.DISPLAY_MESSAGE" broadcast the screens listen for. It runs until
 * isBreakThread is raised (SmartphoneApplication.stopBackgroundService). SmartphoneApplication
 * finds it by the name "com.Jalvotro.smartphone.service.ThreadService": keep name and package.
 */
public class ThreadService extends Service
{
	private static final String TAG = "ThreadService";
	static final int INTERVAL = 5000;

	public static volatile boolean isBreakThread = false;

	private Thread worker;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (worker == null || !worker.isAlive())
		{
			worker = new Thread(new Runnable() {
				public void run()
				{
					poll();
				}
			}, TAG);
			worker.start();
		}
		return START_NOT_STICKY;
	}

	private void poll()
	{
		SmartphoneApplication app = (SmartphoneApplication) getApplication();
		while (!isBreakThread)
		{
			try
			{
				if (app.isLoginStatus())
				{
					CameraStatus status = app.getCameraService().getCameraStatus();
					if ("1".equals(status.getMotionEvent()) || "1".equals(status.getAudioEvent())
							|| "1".equals(status.getTemperatureEvent()))
					{
						Intent intent = new Intent("com.Jalvotro.smartphone.DISPLAY_MESSAGE");
						intent.putExtra("message", status.getNotification());
						sendBroadcast(intent);
					}
				}
			}
			catch (Exception e)
			{
				Log.d(TAG, "status poll: " + e);
			}
			try
			{
				Thread.sleep(INTERVAL);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	@Override
	public void onDestroy()
	{
		if (worker != null)
			worker.interrupt();
		super.onDestroy();
	}
}
