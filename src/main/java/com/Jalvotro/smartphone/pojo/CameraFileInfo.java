/*
 * Adds the counts of videos and photos on the camera and a changed flag to the reply's
 * resultStatus.
 */
package com.Jalvotro.smartphone.pojo;

import com.Jalvotro.smartphone.Constants.FileChanged;

/** Number of files on the camera and whether they changed. */
public class CameraFileInfo extends BaseResponse
{
	/**
	 * The counts are ints, so they read 0 until set.
	 */
	private int totalVideo;
	private int totalPhoto;
	/**
	 * Null until set; otherwise UNCHANG or CHANGED.
	 */
	private FileChanged fileChanged;

	public int getTotalVideo() { return totalVideo; }
	public void setTotalVideo(int totalVideo) { this.totalVideo = totalVideo; }
	public int getTotalPhoto() { return totalPhoto; }
	public void setTotalPhoto(int totalPhoto) { this.totalPhoto = totalPhoto; }
	public FileChanged getFileChanged() { return fileChanged; }
	public void setFileChanged(FileChanged fileChanged) { this.fileChanged = fileChanged; }
}
