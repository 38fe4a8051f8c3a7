package com.Jalvotro.smartphone.pojo;

/** Reply of a camera command; resultStatus "OK" means success. */
public class BaseResponse
{
	private String resultStatus;

	public String getResultStatus() { return resultStatus; }
	public void setResultStatus(String resultStatus) { this.resultStatus = resultStatus; }
}
