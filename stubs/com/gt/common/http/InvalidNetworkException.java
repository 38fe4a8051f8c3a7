/*
 * Stand-in for com.gt.common.http.InvalidNetworkException of an outside HTTP library
 * (com.gt.common) that can't be had: the phone has no connected network.
 */
package com.gt.common.http;

public class InvalidNetworkException extends Exception
{
	public InvalidNetworkException(String message)
	{
		super(message);
	}
}
