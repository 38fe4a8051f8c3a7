/*
 * Holds the list of photo resolutions the camera offers, as Strings.
 */
package com.Jalvotro.smartphone.pojo;

import java.util.ArrayList;
import java.util.List;

/** Photo resolutions the camera offers. */
public class PhotoRList
{
	/**
	 * Starts empty and has no setter, so it is filled through the list that the getter returns.
	 */
	private List<String> photoRevolutionList = new ArrayList<String>();

	public List<String> getPhotoRevolutionList() { return photoRevolutionList; }
}
