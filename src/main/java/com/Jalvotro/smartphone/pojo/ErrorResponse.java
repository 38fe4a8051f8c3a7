package com.Jalvotro.smartphone.pojo;

/** Error code the camera (or the app) reports, such as "-1" or "-10". */
public class ErrorResponse
{
	private String errorCode;

	public String getErrorCode() { return errorCode; }
	public void setErrorCode(String errorCode) { this.errorCode = errorCode; }
}
