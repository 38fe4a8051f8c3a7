package com.Jalvotro.smartphone.pojo;

import android.graphics.Bitmap;

/** A photo file on the camera; uri and thumbnail are relative to ApiConstant.SP_DOMAIN. */
public class Photo
{
	private String uri;
	private String thumbnail;
	private String name;
	private String size;
	/** when the file was recorded, as the camera writes it (may be null) */
	private String time;
	private Bitmap photoBitmap;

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
	public Bitmap getPhotoBitmap() { return photoBitmap; }
	public void setPhotoBitmap(Bitmap photoBitmap) { this.photoBitmap = photoBitmap; }
}
