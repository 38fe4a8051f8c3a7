/*
 * Stand-in for com.baidu.android.pushservice.PushManager of the Baidu push SDK (not to be had
 * here): only the member the app calls. startWork records the request; no push service runs and
 * nothing leaves the machine.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager
{
	private static volatile String apiKey;

	/** Starts Baidu push for the app with loginType (0: API key) and apiKey: here it only remembers the key. */
	public static void startWork(Context context, int loginType, String apiKey)
	{
		PushManager.apiKey = apiKey;
	}

	/** The key of the last startWork, or null. */
	public static String getApiKey()
	{
		return apiKey;
	}
}
