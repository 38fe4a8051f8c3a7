package com.Jalvotro.smartphone.pojo;

import java.util.ArrayList;
import java.util.List;

/** A page of the camera's video list and the total number of videos. */
public class VideoInfo
{
	private List<Video> videoList = new ArrayList<Video>();
	private int totalVideo;

	public List<Video> getVideoList() { return videoList; }
	public int getTotalVideo() { return totalVideo; }
	public void setTotalVideo(int totalVideo) { this.totalVideo = totalVideo; }
}
