/*
 * Stand-in for com.google.android.gcm.GCMBroadcastReceiver of Google's legacy gcm.jar (not to be
 * had here): the receiver the manifest declares for GCM (GCMRegistrar.checkManifest asks for it).
 * A registration callback stores the registration id it carries; nothing else arrives here.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (GCMRegistrar.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(intent.getAction())
				&& intent.getStringExtra("registration_id") != null)
			GCMRegistrar.prefs(context).edit().putString(GCMRegistrar.PROPERTY_REG_ID, intent.getStringExtra("registration_id")).commit();
	}
}
