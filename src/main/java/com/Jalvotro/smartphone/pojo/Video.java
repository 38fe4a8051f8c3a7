package com.Jalvotro.smartphone.pojo;

import android.graphics.Bitmap;

/** A video file on the camera; uri and thumbnail are relative to ApiConstant.SP_DOMAIN. */
public class Video
{
	private String uri;
	private String thumbnail;
	private String name;
	private String size;
	/** when the file was recorded, as the camera writes it (may be null) */
	private String time;
	private Bitmap bitmap;
	private boolean videoChecked;

	public String getUri() { return uri; }
	public void setUri(String uri) { this.uri = uri; }
	public String getThumbnail() { return thumbnail; }
	public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getSize() { return size; }
	public void setSize(String size) { this.size = size; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public Bitmap getBitmap() { return bitmap; }
	public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
	public boolean getVideoChecked() { return videoChecked; }
	public void setVideoChecked(boolean videoChecked) { this.videoChecked = videoChecked; }
}
