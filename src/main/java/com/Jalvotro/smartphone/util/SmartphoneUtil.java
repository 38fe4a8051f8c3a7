package com.Jalvotro.smartphone.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

public class SmartphoneUtil
{
	/**
	 * Turns the phone's Wi-Fi on when it is off; the camera is reached over Wi-Fi only.
	 */
	public static boolean checkWifi(Context context)
	{
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled())
			return true;
		Log.i("SmartphoneUtil", "checkWifi: turning Wi-Fi on");
		return wifiManager.setWifiEnabled(true);
	}

	public static boolean isOSVerICSorHigher()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
