/*
 * Stand-in for com.google.android.gcm.GCMRegistrar of Google's legacy gcm.jar (not to be had
 * here): only the members the app calls. checkManifest checks the manifest entries GCM needs, as
 * the library does; registration is kept on the phone (no Google server is asked): register makes
 * a registration id at once and getRegistrationId reads it back.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class GCMRegistrar
{
	static final String PREFERENCES = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";
	private static final String PERMISSION_GCM_INTENTS = "com.google.android.c2dm.permission.SEND";
	static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";

	private GCMRegistrar()
	{
	}

	/** Throws UnsupportedOperationException when the device can't do GCM (before Android 2.2). */
	public static void checkDevice(Context context)
	{
		if (Build.VERSION.SDK_INT < 8)
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
	}

	/**
	 * Throws IllegalStateException unless the manifest declares the permission
	 * PACKAGE.permission.C2D_MESSAGE and a receiver, guarded by com.google.android.c2dm.permission.SEND,
	 * for the actions com.google.android.c2dm.intent.REGISTRATION and RECEIVE.
	 */
	public static void checkManifest(Context context)
	{
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		String permissionName = packageName + ".permission.C2D_MESSAGE";
		try
		{
			packageManager.getPermissionInfo(permissionName, PackageManager.GET_PERMISSIONS);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new IllegalStateException("Application does not define permission " + permissionName);
		}
		PackageInfo receiversInfo;
		try
		{
			receiversInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new IllegalStateException("Could not get receivers for package " + packageName);
		}
		Set<String> allowedReceivers = new HashSet<String>();
		if (receiversInfo.receivers != null)
			for (ActivityInfo receiver : receiversInfo.receivers)
				if (PERMISSION_GCM_INTENTS.equals(receiver.permission))
					allowedReceivers.add(receiver.name);
		if (allowedReceivers.isEmpty())
			throw new IllegalStateException("No receiver allowed to receive " + PERMISSION_GCM_INTENTS);
		checkReceiver(context, allowedReceivers, INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		checkReceiver(context, allowedReceivers, INTENT_FROM_GCM_MESSAGE);
	}

	private static void checkReceiver(Context context, Set<String> allowedReceivers, String action)
	{
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, PackageManager.GET_INTENT_FILTERS);
		if (receivers == null || receivers.isEmpty())
			throw new IllegalStateException("No receivers for action " + action);
		for (ResolveInfo receiver : receivers)
			if (!allowedReceivers.contains(receiver.activityInfo.name))
				throw new IllegalStateException("Receiver " + receiver.activityInfo.name + " is not set with permission " + PERMISSION_GCM_INTENTS);
	}

	/** Registers the app for the senders: here the registration id is made and stored at once. */
	public static void register(Context context, String... senderIds)
	{
		if (senderIds == null || senderIds.length == 0)
			throw new IllegalArgumentException("No senderIds");
		StringBuilder senders = new StringBuilder();
		for (String sender : senderIds)
			senders.append(senders.length() == 0 ? "" : ",").append(sender);
		String regId = "local-" + Integer.toHexString((context.getPackageName() + "/" + senders).hashCode());
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	/** The registration id, or "" when the app isn't registered. */
	public static String getRegistrationId(Context context)
	{
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	/** Whether the app's server was told the registration id (never here: there is no such server). */
	public static boolean isRegisteredOnServer(Context context)
	{
		return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	/** Releases what the library holds for the app: nothing here. */
	public static void onDestroy(Context context)
	{
	}

	static SharedPreferences prefs(Context context)
	{
		return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
