package com.Jalvotro.smartphone.pojo;

/** Result of the camera's go-cloud step; "0" is fine, "-1".."-5" are errors. */
public class GoCloudInfo
{
	private String goCloudStatus;

	public String getGoCloudStatus() { return goCloudStatus; }
	public void setGoCloudStatus(String goCloudStatus) { this.goCloudStatus = goCloudStatus; }
}
