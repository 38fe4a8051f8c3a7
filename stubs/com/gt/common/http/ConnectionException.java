/*
 * Stand-in for com.gt.common.http.ConnectionException of an outside HTTP library (com.gt.common)
 * that can't be had: a request that failed, with the HTTP status (0 when no answer came).
 */
package com.gt.common.http;

public class ConnectionException extends Exception
{
	private final int statusCode;

	public ConnectionException(int statusCode, String message)
	{
		super(message);
		this.statusCode = statusCode;
	}

	public ConnectionException(String message, Throwable cause)
	{
		super(message, cause);
		this.statusCode = 0;
	}

	public int getStatusCode()
	{
		return statusCode;
	}
}
