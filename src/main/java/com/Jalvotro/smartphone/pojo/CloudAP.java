/*
 * Holds one row of the cloud access-point picker: SSID, password, MAC, auth and cipher, the signal
 * as an int, a star flag, and three enums for its kind, scan/saved state and whether it is active.
 */
package com.Jalvotro.smartphone.pojo;

import com.Jalvotro.smartphone.Constants.CLOUD_AP_ACTIVE_STATE;
import com.Jalvotro.smartphone.Constants.CLOUD_AP_STATE;
import com.Jalvotro.smartphone.Constants.CLOUD_AP_TYPE;

/** A row of the cloud access-point picker. */
public class CloudAP
{
	private String SSID;
	private String password;
	/**
	 * Has a setter and no getter.
	 */
	private String mac;
	private String auth;
	private String cipher;
	/**
	 * An int, unlike AP3's RSSI, which is a String.
	 */
	private int rssi;
	/**
	 * A plain boolean read through getStar; false until set.
	 */
	private boolean star;
	private CLOUD_AP_TYPE type;
	/**
	 * One of SCANNED, SCANNED_SAVED, SAVED or NOT_IN_RANGE, or null until set.
	 */
	private CLOUD_AP_STATE state;
	/**
	 * ACTIVE or NONACTIVE, kept apart from state so that a saved AP can be either.
	 */
	private CLOUD_AP_ACTIVE_STATE activeState;

	public String getSSID() { return SSID; }
	public void setSSID(String SSID) { this.SSID = SSID; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public void setMac(String mac) { this.mac = mac; }
	public String getAuth() { return auth; }
	public void setAuth(String auth) { this.auth = auth; }
	public String getCipher() { return cipher; }
	public void setCipher(String cipher) { this.cipher = cipher; }
	public int getRssi() { return rssi; }
	public void setRssi(int rssi) { this.rssi = rssi; }
	public boolean getStar() { return star; }
	public void setStar(boolean star) { this.star = star; }
	public CLOUD_AP_TYPE getType() { return type; }
	public void setType(CLOUD_AP_TYPE type) { this.type = type; }
	public CLOUD_AP_STATE getState() { return state; }
	public void setState(CLOUD_AP_STATE state) { this.state = state; }
	public CLOUD_AP_ACTIVE_STATE getActiveState() { return activeState; }
	public void setActiveState(CLOUD_AP_ACTIVE_STATE activeState) { this.activeState = activeState; }
}
