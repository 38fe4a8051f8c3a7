package com.Jalvotro.smartphone.exception;

import com.Jalvotro.smartphone.pojo.ErrorResponse;

/** An error reply of the camera (or one the app makes), carrying its ErrorResponse code. */
public class ResponseException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final ErrorResponse errorResponse;

	public ResponseException(ErrorResponse errorResponse)
	{
		this.errorResponse = errorResponse;
	}

	public ErrorResponse getErrorResponse()
	{
		return errorResponse;
	}

	@Override
	public String getMessage()
	{
		return errorResponse == null ? null : errorResponse.getErrorCode();
	}
}
