/*
 * Holds one access point saved in the camera's cloud settings, all as Strings; APModeInfo2 keeps a
 * list of them.
 */
package com.Jalvotro.smartphone.pojo;

/** An access point saved in the camera's cloud settings. */
public class AP2
{
	private String SSID;
	private String password;
	/**
	 * cipher starts as "" rather than null, so an AP2 whose cipher was never set reads as empty;
	 * the other fields stay null.
	 */
	private String cipher = "";
	private String cloudActive;

	public String getSSID() { return SSID; }
	public void setSSID(String SSID) { this.SSID = SSID; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getCipher() { return cipher; }
	public void setCipher(String cipher) { this.cipher = cipher; }
	public String getCloudActive() { return cloudActive; }
	public void setCloudActive(String cloudActive) { this.cloudActive = cloudActive; }

	/**
	 * Leaves the password out of the text.
	 */
	@Override
	public String toString() { return "AP2 [SSID=" + SSID + ", Cipher=" + cipher + ", CloudActive=" + cloudActive + "]"; }
}
