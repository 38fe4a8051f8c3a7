/*
 * Joins the phone to an access point. Both public methods build a WifiConfiguration through
 * createWifiInfo, which sets up open, WEP, or WPA/WPA2 pre-shared-key settings from the cipher
 * type. connect then turns Wi-Fi on if needed, adds the profile and enables it.
 */
package com.Jalvotro.smartphone.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Joins the phone to an access point.
 */
public class WifiConnect
{
	public enum WifiCipherType
	{
		WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_WPA2, WIFICIPHER_NOPASS
	}

	private final WifiManager wifiManager;

	public WifiConnect(WifiManager wifiManager)
	{
		this.wifiManager = wifiManager;
	}

	/** Adds the access point's profile and connects to it; false when the phone refuses. */
	public boolean Connect(Context context, String ssid, String password, WifiCipherType type)
	{
		return connect(createWifiInfo(ssid, password, type, false));
	}

	/** As Connect, with a WEP key that may be given in hexadecimal. */
	public boolean Connect4Wep(Context context, String ssid, String password, WifiCipherType type)
	{
		return connect(createWifiInfo(ssid, password, type, true));
	}

	private boolean connect(WifiConfiguration config)
	{
		if (!wifiManager.isWifiEnabled())
			wifiManager.setWifiEnabled(true);
		int netID = wifiManager.addNetwork(config);
		Log.i("WifiConnect", "Connect " + config.SSID + " netID:" + netID);
		// addNetwork gives -1 when the profile is refused; enableNetwork with true also disables
		// the other saved networks.
		return netID != -1 && wifiManager.enableNetwork(netID, true);
	}

	WifiConfiguration createWifiInfo(String ssid, String password, WifiCipherType type, boolean hexWep)
	{
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration takes a text SSID in double quotes, so MyAP is stored as "MyAP".
		config.SSID = "\"" + ssid + "\"";
		switch (type)
		{
		case WIFICIPHER_NOPASS:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		case WIFICIPHER_WEP:
			// 10, 26 or 58 hex digits form a 40-, 104- or 232-bit WEP key passed bare; any other
			// password is quoted as ASCII, and so is every key when hexWep is false.
			boolean hex = hexWep && password.matches("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{58}");
			config.wepKeys[0] = hex ? password : "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			break;
		default:
			// The default branch covers both WPA and WPA2, which differ only in the protocol bit:
			// RSN for WPA2.
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.allowedProtocols.set(type == WifiCipherType.WIFICIPHER_WPA2
					? WifiConfiguration.Protocol.RSN : WifiConfiguration.Protocol.WPA);
			break;
		}
		return config;
	}
}
