/*
 * Holds one entry of the camera's Wi-Fi scan as plain Strings; APList collects them.
 */
package com.Jalvotro.smartphone.pojo;

/** One access point of the camera's Wi-Fi scan; RSSI is 0..4 bars. */
public class AP3
{
	private String SSID;
	private String cipher;
	/**
	 * Kept as the camera's String, so treating the bar count as a number needs parsing.
	 */
	private String RSSI;

	public String getSSID() { return SSID; }
	public void setSSID(String SSID) { this.SSID = SSID; }
	public String getCipher() { return cipher; }
	public void setCipher(String cipher) { this.cipher = cipher; }
	public String getRSSI() { return RSSI; }
	public void setRSSI(String RSSI) { this.RSSI = RSSI; }

	@Override
	public String toString() { return "AP3 [SSID=" + SSID + ", Cipher=" + cipher + ", RSSI=" + RSSI + "]"; }
}
