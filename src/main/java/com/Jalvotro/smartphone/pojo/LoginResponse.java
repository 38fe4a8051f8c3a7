/*
 * Holds a login reply: a session string, the camera's mode, firmware, model, pn, ID, name and MAC,
 * beside the inherited resultStatus.
 */
package com.Jalvotro.smartphone.pojo;

/** Reply of a camera login; session is "" when the camera gave none. */
public class LoginResponse extends BaseResponse
{
	/**
	 * Starts as "", so getSession never returns null unless setSession is given null.
	 */
	private String session = "";
	private String mode;
	/**
	 * Firmware version as a String; comparing versions as text would put "1.10" before "1.9".
	 */
	private String fwVer;
	private String model;
	private String pn;
	private String cameraID;
	private String cameraName;
	/**
	 * The camera's MAC as it reports it; no format is checked.
	 */
	private String MAC;

	public String getSession() { return session; }
	public void setSession(String session) { this.session = session; }
	public String getMode() { return mode; }
	public void setMode(String mode) { this.mode = mode; }
	public String getFwVer() { return fwVer; }
	public void setFwVer(String fwVer) { this.fwVer = fwVer; }
	public String getModel() { return model; }
	public void setModel(String model) { this.model = model; }
	public String getPn() { return pn; }
	public void setPn(String pn) { this.pn = pn; }
	public String getCameraID() { return cameraID; }
	public void setCameraID(String cameraID) { this.cameraID = cameraID; }
	public String getCameraName() { return cameraName; }
	public void setCameraName(String cameraName) { this.cameraName = cameraName; }
	public String getMAC() { return MAC; }
	public void setMAC(String MAC) { this.MAC = MAC; }
}
