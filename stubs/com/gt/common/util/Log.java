/*
 * Stand-in for com.gt.common.util.Log, the log switch of an outside HTTP library (com.gt.common)
 * that can't be had. The app only turns it off.
 */
package com.gt.common.util;

public class Log
{
	/** Whether the library logs its requests. */
	public static boolean loggable = true;

	public static void d(String tag, String msg)
	{
		if (loggable)
			android.util.Log.d(tag, msg);
	}
}
