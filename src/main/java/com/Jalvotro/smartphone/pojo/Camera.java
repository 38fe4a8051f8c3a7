/*
 * Holds one camera's address, ports, name, MAC and mode, all kept as Strings, along with a
 * picture; every field has a setter and all but wifiID have a getter.
 */
package com.Jalvotro.smartphone.pojo;

import android.graphics.Bitmap;

/** A camera found on the network (or reached through the cloud relay). */
public class Camera
{
	private String ip;
	/**
	 * The ports are Strings, so building a URL from them needs no conversion, but arithmetic on
	 * them needs parsing.
	 */
	private String port;
	private String rtspPort;
	private String name;
	private String mac;
	private String mode;
	/**
	 * Has a setter and no getter.
	 */
	private String wifiID;
	/**
	 * A decoded Bitmap held in memory beside the text fields; null until setBitmap is called.
	 */
	private Bitmap bitmap;

	public String getIp() { return ip; }
	public void setIp(String ip) { this.ip = ip; }
	public String getPort() { return port; }
	public void setPort(String port) { this.port = port; }
	public String getRtspPort() { return rtspPort; }
	public void setRtspPort(String rtspPort) { this.rtspPort = rtspPort; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getMac() { return mac; }
	public void setMac(String mac) { this.mac = mac; }
	public String getMode() { return mode; }
	public void setMode(String mode) { this.mode = mode; }
	public void setWifiID(String wifiID) { this.wifiID = wifiID; }
	public Bitmap getBitmap() { return bitmap; }
	public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
}
