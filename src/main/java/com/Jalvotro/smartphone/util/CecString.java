package com.Jalvotro.smartphone.util;

/**
 * Builds the XML elements sent to the camera.
 */
public class CecString
{
	public static String makeXmlElement(String tag, String value)
	{
		return "<" + tag + ">" + value + "</" + tag + ">";
	}

	public static String makeXmlElement(String tag, int value)
	{
		return makeXmlElement(tag, Integer.toString(value));
	}
}
