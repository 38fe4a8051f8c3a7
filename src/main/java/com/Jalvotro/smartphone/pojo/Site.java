/*
 * Holds one cloud site account from the camera's cloud settings: names, login, tokens, FTP
 * details, status, email, time zone and flags, all as Strings. APModeInfo2 keeps a list of them.
 */
package com.Jalvotro.smartphone.pojo;

/** Account of one cloud site in the camera's cloud settings. */
public class Site
{
	private String site_name;
	/**
	 * active, status and cvr_active are separate Strings, and nothing here keeps them consistent.
	 */
	private String active;
	private String username;
	private String password;
	/**
	 * accessToken and macKey are Strings kept beside username and password; this class does no
	 * checking of them.
	 */
	private String accessToken;
	private String macKey;
	private String createdAt;
	private String CName;
	private String chID;
	/**
	 * The FTP URL, account and password are separate fields.
	 */
	private String FTPUrl;
	private String FTPAcc;
	private String FTPPas;
	private String status;
	private String email;
	private String time_Zone;
	private String cvr_active;
	/**
	 * Read and written through getNew and setNew.
	 */
	private String newAccount;

	public String getSite_name() { return site_name; }
	public void setSite_name(String site_name) { this.site_name = site_name; }
	public String getActive() { return active; }
	public void setActive(String active) { this.active = active; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getAccessToken() { return accessToken; }
	public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
	public String getMacKey() { return macKey; }
	public void setMacKey(String macKey) { this.macKey = macKey; }
	public String getCreatedAt() { return createdAt; }
	public void setCreatedAt(String createdAt) { this.createdAt = createdAt; }
	public String getCName() { return CName; }
	public void setCName(String CName) { this.CName = CName; }
	public String getChID() { return chID; }
	public void setChID(String chID) { this.chID = chID; }
	public String getFTPUrl() { return FTPUrl; }
	public void setFTPUrl(String FTPUrl) { this.FTPUrl = FTPUrl; }
	public String getFTPAcc() { return FTPAcc; }
	public void setFTPAcc(String FTPAcc) { this.FTPAcc = FTPAcc; }
	public String getFTPPas() { return FTPPas; }
	public void setFTPPas(String FTPPas) { this.FTPPas = FTPPas; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getTime_Zone() { return time_Zone; }
	public void setTime_Zone(String time_Zone) { this.time_Zone = time_Zone; }
	public String getCvr_active() { return cvr_active; }
	public void setCvr_active(String cvr_active) { this.cvr_active = cvr_active; }
	public String getNew() { return newAccount; }
	public void setNew(String newAccount) { this.newAccount = newAccount; }

	/**
	 * Only name, active, username and status appear in the text; password, accessToken, macKey and
	 * FTPPas are left out.
	 */
	@Override
	public String toString() { return "Site [Site_name=" + site_name + ", Active=" + active + ", Username=" + username + ", Status=" + status + "]"; }
}
