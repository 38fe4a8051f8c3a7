/*
 * Describes one camera access point in the phone's Wi-Fi scan: its SSID, its signal as an int, its
 * MAC, whether it is a U2_AP or an EXTERNAL_AP, and its connection state.
 */
package com.Jalvotro.smartphone.pojo;

import com.Jalvotro.smartphone.Constants.WIFI_AP_STATE;
import com.Jalvotro.smartphone.Constants.WIFI_AP_TYPE;

/** A camera access point in the phone's Wi-Fi scan. */
public class CameraAP
{
	private String SSID;
	private int rssi;
	private String mac;
	private WIFI_AP_TYPE type;
	/**
	 * The state's toStringID gives the string resource for its label, for example CONNECTING gives
	 * R.string.ID_Connecting.
	 */
	private WIFI_AP_STATE state;
	/**
	 * A flag, not a picture, and it has only a setter.
	 */
	private boolean thumbBitmap;

	public String getSSID() { return SSID; }
	public void setSSID(String SSID) { this.SSID = SSID; }
	public int getRssi() { return rssi; }
	public void setRssi(int rssi) { this.rssi = rssi; }
	public void setMac(String mac) { this.mac = mac; }
	public WIFI_AP_TYPE getType() { return type; }
	public void setType(WIFI_AP_TYPE type) { this.type = type; }
	public WIFI_AP_STATE getState() { return state; }
	public void setState(WIFI_AP_STATE state) { this.state = state; }
	public void setThumbBitmap(boolean thumbBitmap) { this.thumbBitmap = thumbBitmap; }
}
