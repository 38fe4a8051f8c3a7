/*
 * Holds the video resolution names the camera offers; callers add to and read this list through
 * its getter.
 */
package com.Jalvotro.smartphone.pojo;

import java.util.ArrayList;
import java.util.List;

/** Video resolutions the camera offers. */
public class VideoRList
{
	private List<String> videoRevolutionList = new ArrayList<String>();

	public List<String> getVideoRevolutionList() { return videoRevolutionList; }
}
