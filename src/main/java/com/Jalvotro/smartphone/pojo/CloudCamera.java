/*
 * Holds one saved cloud camera's ID, name, password, address, ports and status for the cloud
 * camera list.
 */
package com.Jalvotro.smartphone.pojo;

import com.Jalvotro.smartphone.Constants.CLOUD_CAMERA_STATUS;

/** A saved cloud camera and its status. */
public class CloudCamera
{
	private String ID;
	private String name;
	/**
	 * Has a setter and no getter.
	 */
	private String pass;
	private String IP;
	/**
	 * The ports are Strings, as in Camera.
	 */
	private String httpPort;
	private String rtspPort;
	/**
	 * ADD marks the list's add-a-camera row rather than a real camera; toStringID gives each
	 * status its label.
	 */
	private CLOUD_CAMERA_STATUS status;
	/**
	 * A flag, not a Bitmap, and it has only a setter.
	 */
	private boolean thumbBitmap;

	public String getID() { return ID; }
	public void setID(String ID) { this.ID = ID; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public void setPass(String pass) { this.pass = pass; }
	public String getIP() { return IP; }
	public void setIP(String IP) { this.IP = IP; }
	public String getHttpPort() { return httpPort; }
	public void setHttpPort(String httpPort) { this.httpPort = httpPort; }
	public String getRtspPort() { return rtspPort; }
	public void setRtspPort(String rtspPort) { this.rtspPort = rtspPort; }
	public CLOUD_CAMERA_STATUS getStatus() { return status; }
	public void setStatus(CLOUD_CAMERA_STATUS status) { this.status = status; }
	public void setThumbBitmap(boolean thumbBitmap) { this.thumbBitmap = thumbBitmap; }
}
