package com.Jalvotro.smartphone.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The app's log: android.util.Log, on while logging is on.
 */
public class Log
{
	private static boolean enabled = true;

	/**
	 * Logging stays on for a debuggable build of the app and goes off otherwise.
	 */
	public static boolean checkIfLog(Context context, String appName)
	{
		enabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		android.util.Log.i(appName, "log " + (enabled ? "on" : "off"));
		return enabled;
	}

	public static void d(String tag, String msg)
	{
		if (enabled)
			android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg)
	{
		if (enabled)
			android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg)
	{
		if (enabled)
			android.util.Log.e(tag, String.valueOf(msg));
	}
}
