/*
 * Stand-in for com.baidu.frontia.FrontiaApplication of the Baidu Frontia SDK (not to be had here):
 * only the member the app calls. It records that the app initialised Frontia; nothing is sent.
 */
package com.baidu.frontia;

import android.app.Application;
import android.content.Context;

public class FrontiaApplication extends Application
{
	private static volatile Context initialised;

	/** Initialises Frontia for the app: here it only remembers the application context. */
	public static void initFrontiaApplication(Context context)
	{
		initialised = context.getApplicationContext();
	}

	/** Whether initFrontiaApplication ran (for a look in a test or a debugger). */
	public static boolean isInitialised()
	{
		return initialised != null;
	}
}
